/*
 * Builds the collection CSV from the same inputs as saveExportResult but returns the created File
 * instead of writing it to a Uri, with any exception returned as a failed Result.
 */
package de.ixmedor.app

import android.content.Context
import java.io.File

internal suspend fun shareCollectionResult(
    context: Context,
    cardsSnapshot: List<CardItem>,
    ownedSnapshot: Map<String, Int>,
    copiesSnapshot: Map<String, Map<CardCopy, Int>>,
    wishedSnapshot: Map<String, Boolean>,
    customSetsSnapshot: List<CustomCardSet>,
    historySnapshot: List<PortfolioSnapshot>
): Result<File> = runCatching {
    CollectionExporter.createCsv(
        context = context,
        cards = cardsSnapshot,
        owned = ownedSnapshot,
        copies = copiesSnapshot,
        wished = wishedSnapshot,
        customSets = customSetsSnapshot,
        portfolioHistory = historySnapshot
    )
}

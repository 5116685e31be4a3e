/*
 * Builds the collection CSV from the given snapshots and copies it to the target Uri, with
 * runCatching turning any exception from either step into a failed Result.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import java.io.File

internal suspend fun saveExportResult(
    context: Context,
    cardsSnapshot: List<CardItem>,
    ownedSnapshot: Map<String, Int>,
    copiesSnapshot: Map<String, Map<CardCopy, Int>>,
    wishedSnapshot: Map<String, Boolean>,
    customSetsSnapshot: List<CustomCardSet>,
    historySnapshot: List<PortfolioSnapshot>,
    uri: Uri
): Result<Unit> = runCatching {
    val file = CollectionExporter.createCsv(
        context = context,
        cards = cardsSnapshot,
        owned = ownedSnapshot,
        copies = copiesSnapshot,
        wished = wishedSnapshot,
        customSets = customSetsSnapshot,
        portfolioHistory = historySnapshot
    )
    // Reached only if createCsv returned without throwing.
    CollectionExporter.save(context, file, uri)
}

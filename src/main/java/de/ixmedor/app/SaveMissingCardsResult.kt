/*
 * Builds a missing-cards CSV from the request's set name and cards and saves it to the Uri;
 * exceptions become a failed Result.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri

internal suspend fun saveMissingCardsResult(
    context: Context,
    request: MissingSetExportRequest,
    uri: Uri
): Result<Unit> = runCatching {
    val file = CollectionExporter.createMissingCardsCsv(context, request.setName, request.cards)
    CollectionExporter.save(context, file, uri)
}

/*
 * Creates the CSV file, then passes it with the Uri to WishlistTransfer.save. An exception in
 * either step yields a failed Result, and save is skipped if creation throws.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri

internal suspend fun wishlistExportResult(
    context: Context,
    cardsSnapshot: List<CardItem>,
    wishedSnapshot: Map<String, Boolean>,
    uri: Uri
): Result<Unit> = runCatching {
    val file = WishlistTransfer.createCsv(context, cardsSnapshot, wishedSnapshot)
    WishlistTransfer.save(context, file, uri)
}

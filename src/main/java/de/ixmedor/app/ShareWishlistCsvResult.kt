/*
 * Builds the wishlist CSV through WishlistTransfer.createCsv and returns the File, wrapping any
 * thrown exception in a failed Result.
 */
package de.ixmedor.app

import android.content.Context

import java.io.File

internal suspend fun shareWishlistCsvResult(
    context: Context,
    cardsSnapshot: List<CardItem>,
    wishedSnapshot: Map<String, Boolean>
): Result<File> = runCatching {
    WishlistTransfer.createCsv(context, cardsSnapshot, wishedSnapshot)
}

/*
 * Runs WishlistTransfer.read with the Uri and knownCardIds and returns its id set, turning any
 * exception into a failed Result.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri

internal suspend fun wishlistImportResult(
    context: Context,
    uri: Uri,
    knownCardIds: HashSet<String>
): Result<Set<String>> = runCatching {
    WishlistTransfer.read(context, uri, knownCardIds)
}

/*
 * Reads a collection import preview and turns any exception thrown while reading into a failed
 * Result instead of propagating it.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri

internal fun importCollectionResult(
    context: Context,
    uri: Uri,
    knownCardIds: HashSet<String>,
): Result<CollectionImportPreview> {
    return runCatching {
        CollectionImporter.read(context, uri, knownCardIds)
    }
}

/*
 * Reads a collection file off the main thread, then shows the outcome either as a preview held in
 * Compose state or as an error toast.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashSet

internal suspend fun importCollection(
    context: Context,
    uri: Uri,
    knownCardIds: HashSet<String>,
    importPreview: MutableState<CollectionImportPreview?>
) {
    val result = withContext(Dispatchers.IO) {
        importCollectionResult(context, uri, knownCardIds)
    }
    // withContext has already returned, so this state write runs on the calling coroutine's
    // dispatcher, not on the IO pool.
    result.onSuccess { importPreview.value = it }
    // A null exception message falls back to the fixed generic text.
    result.onFailure { error ->
        Toast.makeText(context, error.message ?: "Die Sammlung konnte nicht importiert werden.", Toast.LENGTH_LONG).show()
    }
}

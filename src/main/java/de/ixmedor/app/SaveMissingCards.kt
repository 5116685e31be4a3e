/*
 * Exports a set's missing cards: SaveMissingCards passes a set name and cards to
 * exportMissingCards with the save launcher, and saveMissingCards writes a request to a Uri off
 * the main thread, reports by toast and clears the pending request.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class SaveMissingCards(
    private val context: Context,
    private val saveMissingCardsLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val missingSetExportRequest: MutableState<MissingSetExportRequest?>
) : (String, List<CardItem>) -> Unit {
    override fun invoke(setName: String, cards: List<CardItem>) {
        exportMissingCards(context, saveMissingCardsLauncher, missingSetExportRequest, setName, cards)
    }
}

internal suspend fun saveMissingCards(
    context: Context,
    request: MissingSetExportRequest,
    uri: Uri,
    missingSetExportRequest: MutableState<MissingSetExportRequest?>
) {
    // File work runs on the IO dispatcher, and the Result comes back to the caller's context,
    // where the toasts are shown.
    val result = withContext(Dispatchers.IO) {
        saveMissingCardsResult(context, request, uri)
    }
    result.onSuccess {
        Toast.makeText(context, "${request.cards.size} fehlende Karten exportiert.", Toast.LENGTH_SHORT).show()
    }
    result.onFailure {
        Toast.makeText(context, "Die Liste der fehlenden Karten konnte nicht gespeichert werden.", Toast.LENGTH_LONG).show()
    }
    // The request is cleared after success and failure alike, so a finished export leaves nothing
    // pending.
    missingSetExportRequest.value = null
}

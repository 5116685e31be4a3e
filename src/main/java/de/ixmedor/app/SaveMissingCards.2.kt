package de.ixmedor.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exports one set's missing cards and then clears the pending request.
 */
private suspend fun saveMissingCards(
    context: Context,
    request: MissingSetExportRequest,
    uri: Uri,
    missingSetExportRequest: MutableState<MissingSetExportRequest?>
) {
    val result = withContext(Dispatchers.IO) {
        saveMissingCardsResult(context, request, uri)
    }
    result.onSuccess {
        // The count comes from request.cards, not from what was written.
        Toast.makeText(context, "${request.cards.size} fehlende Karten exportiert.", Toast.LENGTH_SHORT).show()
    }
    result.onFailure {
        Toast.makeText(context, "Die Liste der fehlenden Karten konnte nicht gespeichert werden.", Toast.LENGTH_LONG).show()
    }
    // Cleared after both success and failure, so a failed export is not retried automatically.
    missingSetExportRequest.value = null
}

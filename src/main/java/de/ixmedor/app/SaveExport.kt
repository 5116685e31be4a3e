/*
 * Writes the full collection export as CSV to the given Uri on the IO dispatcher, then reports
 * success with a short toast or failure with a long one.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveExport(
    context: Context,
    cardsSnapshot: List<CardItem>,
    ownedSnapshot: Map<String, Int>,
    copiesSnapshot: Map<String, Map<CardCopy, Int>>,
    wishedSnapshot: Map<String, Boolean>,
    customSetsSnapshot: List<CustomCardSet>,
    historySnapshot: List<PortfolioSnapshot>,
    uri: Uri
) {
    val result = withContext(Dispatchers.IO) {
        saveExportResult(
            context,
            cardsSnapshot,
            ownedSnapshot,
            copiesSnapshot,
            wishedSnapshot,
            customSetsSnapshot,
            historySnapshot,
            uri
        )
    }
    result.onSuccess {
        Toast.makeText(context, "CSV-Speicherstand exportiert.", Toast.LENGTH_SHORT).show()
    }
    // The exception is discarded, so any failure from saveExportResult, whether in building the
    // CSV or in saving it, gives the same message.
    result.onFailure {
        Toast.makeText(context, "Die CSV-Datei konnte nicht gespeichert werden.", Toast.LENGTH_LONG).show()
    }
}

/*
 * Starts the collection export only when any of the four states holds something worth saving. It
 * then opens the save-document picker with a suggested name, and its result handler writes the
 * file.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Asks for the destination of the collection CSV; the picked Uri reaches mainActivityUriPicked68,
 * which writes the file.
 */
internal fun exportCollection(
    context: Context,
    saveExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    ownedState: MutableState<Map<String, Int>>,
    customSetsState: MutableState<List<CustomCardSet>>,
    wishedState: MutableState<Map<String, Boolean>>,
    portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
) {
    // With nothing to export the user gets a short notice and no picker is launched.
    if (!hasCollectionData(ownedState, customSetsState, wishedState, portfolioHistoryState)) {
        Toast.makeText(context, "Es gibt noch keine Sammlungsdaten zum Exportieren.", Toast.LENGTH_SHORT).show()
        return
    }
    saveExportLauncher.launch(CollectionExporter.suggestedFileName())
}

/**
 * Any of the four states counts. For example, owned {a=0}, no custom sets, wished {b=false} and an
 * empty history give false, while a single count above 0 gives true.
 */
internal fun hasCollectionData(
    ownedState: MutableState<Map<String, Int>>,
    customSetsState: MutableState<List<CustomCardSet>>,
    wishedState: MutableState<Map<String, Boolean>>,
    portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
): Boolean = ownedState.value.values.any { it > 0 } || customSetsState.value.isNotEmpty() ||
    wishedState.value.values.any { it } || portfolioHistoryState.value.isNotEmpty()

/*
 * Exports the collection. With no collection data it shows a short toast and stops. Otherwise it
 * takes the states' values on the calling thread, builds the export on the IO dispatcher, and then
 * either hands the file to CollectionExporter.share or shows a failure toast.
 */
package de.ixmedor.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds the collection CSV off the main thread from the states' current values and hands it to
 * the system's share sheet.
 */
internal fun shareCollection(
    context: Context,
    scope: CoroutineScope,
    ownedState: MutableState<Map<String, Int>>,
    customSetsState: MutableState<List<CustomCardSet>>,
    wishedState: MutableState<Map<String, Boolean>>,
    portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
    cardsState: MutableState<List<CardItem>>,
    copyCountsState: MutableState<Map<String, Map<CardCopy, Int>>>,
) {
    if (!hasCollectionData(ownedState, customSetsState, wishedState, portfolioHistoryState)) {
        Toast.makeText(context, "Es gibt noch keine Sammlungsdaten zum Senden.", Toast.LENGTH_SHORT).show()
        return
    }
    // The values are read before launch, so the export works on one snapshot even if the states
    // change while it runs.
    val cards = cardsState.value
    val owned = ownedState.value
    val copies = copyCountsState.value
    val wished = wishedState.value
    val customSets = customSetsState.value
    val history = portfolioHistoryState.value
    scope.launch {
        val result = withContext(Dispatchers.IO) {
            shareCollectionResult(context, cards, owned, copies, wished, customSets, history)
        }
        // These handlers run after withContext has returned to the launching coroutine's context.
        // Exactly one of them fires, depending on the result.
        result.onSuccess { file -> CollectionExporter.share(context, file) }
        result.onFailure {
            Toast.makeText(context, "Die Sammlung konnte nicht geteilt werden.", Toast.LENGTH_LONG).show()
        }
    }
}

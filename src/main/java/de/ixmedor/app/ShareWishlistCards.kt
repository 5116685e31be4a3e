package de.ixmedor.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends the wished cards as a CSV file; the file is written off the main thread from the values
 * the states hold when this is called.
 */
internal fun shareWishlistCards(
    context: Context,
    scope: CoroutineScope,
    wishedState: MutableState<Map<String, Boolean>>,
    cardsState: MutableState<List<CardItem>>,
) {
    // Both states are read before the launch, so the file holds the values of this moment even if
    // the states change while it is written.
    val cardsSnapshot = cardsState.value
    val wishedSnapshot = wishedState.value
    scope.launch {
        val result = withContext(Dispatchers.IO) {
            shareWishlistCsvResult(context, cardsSnapshot, wishedSnapshot)
        }
        // withContext returns to the launching context, so the share and the toast run outside the
        // IO threads.
        result.onSuccess { WishlistTransfer.shareCsv(context, it) }
        result.onFailure {
            Toast.makeText(context, "Die Wunschliste konnte nicht geteilt werden.", Toast.LENGTH_LONG).show()
        }
    }
}

package de.ixmedor.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Result of the collection save picker: writes the collection CSV to the picked file, from the
 * states' values at the moment the file was picked.
 */
internal fun mainActivityUriPicked68(
    scope: CoroutineScope,
    cardsState: MutableState<List<CardItem>>,
    ownedState: MutableState<Map<String, Int>>,
    copyCountsState: MutableState<Map<String, Map<CardCopy, Int>>>,
    wishedState: MutableState<Map<String, Boolean>>,
    customSetsState: MutableState<List<CustomCardSet>>,
    portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
    context: Context,
    uri: Uri,
) {
    // All six values are read before launch, so edits made while the file is written do not mix
    // into it.
    val cards = cardsState.value
    val owned = ownedState.value
    val copies = copyCountsState.value
    val wished = wishedState.value
    val customSets = customSetsState.value
    val history = portfolioHistoryState.value
    scope.launch { saveExport(context, cards, owned, copies, wished, customSets, history, uri) }
}

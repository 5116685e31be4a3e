package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Function object that forwards a card list to refreshSetPrices, updating cardsState
 * within scope.
 */
private class PrefetchLowestPrices(
    private val scope: CoroutineScope,
    private val repository: CatalogRepository,
    private val cardsState: MutableState<List<CardItem>>
) : (List<CardItem>) -> Unit {
    override fun invoke(cards: List<CardItem>) {
        refreshSetPrices(scope, repository, cardsState, cards)
    }
}

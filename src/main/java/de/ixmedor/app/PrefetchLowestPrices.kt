package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Function object that forwards a card list to refreshSetPrices, updating cards
 * within scope.
 */
private class PrefetchLowestPrices(
    private val scope: CoroutineScope,
    private val repository: CatalogRepository,
    private val cards: MutableState<List<CardItem>>
) : (List<CardItem>) -> Unit {
    override fun invoke(cardCaseItems: List<CardItem>) {
        refreshSetPrices(scope, repository, cards, cardCaseItems)
    }
}

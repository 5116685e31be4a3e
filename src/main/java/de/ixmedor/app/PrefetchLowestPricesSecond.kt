/*
 * Holds a coroutine scope, a repository and the card state so that any card list passed in goes
 * straight to refreshSetPrices.
 */
package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Same forwarding as PrefetchLowestPrices, to refreshSetPrices with identical
 * arguments.
 */
private class PrefetchLowestPricesSecond(
    private val scope: CoroutineScope,
    private val repository: CatalogRepository,
    private val cardsState: MutableState<List<CardItem>>
) : (List<CardItem>) -> Unit {
    /**
     * No filtering or copying happens here; the list as given goes through.
     */
    override fun invoke(cards: List<CardItem>) {
        refreshSetPrices(scope, repository, cardsState, cards)
    }
}

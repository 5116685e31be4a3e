/*
 * Packages detail loading as a callback that takes a card list and forwards it, with the fixed
 * scope, repository, card state and queued-id set, to loadDetails.
 */
package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PrefetchCardsFunction(
    private val scope: CoroutineScope,
    private val queuedDetailIds: HashSet<String>,
    private val repository: CatalogRepository,
    private val cardsState: MutableState<List<CardItem>>,
) : Function1<List<CardItem>, Unit> {
    override fun invoke(cards: List<CardItem>) {
        // The same set instance goes to every call, so whatever is recorded in it persists between
        // calls.
        loadDetails(
            scope = scope,
            queuedDetailIds = queuedDetailIds,
            repository = repository,
            cardsState = cardsState,
            cards = cards,
        )
    }
}

package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.util.HashSet

/**
 * Function object that forwards a card list to loadDetails; queuedDetailIds is shared, so
 * repeat calls can skip ids already queued.
 */
private class PrefetchCardDetails(
    private val scope: CoroutineScope,
    private val queuedDetailIds: HashSet<String>,
    private val repository: CatalogRepository,
    private val cardsState: MutableState<List<CardItem>>
) : (List<CardItem>) -> Unit {
    override fun invoke(cards: List<CardItem>) {
        loadDetails(scope, queuedDetailIds, repository, cardsState, cards)
    }
}

/*
 * Binds the scope, the shared queued-id set, the repository and the card state, so that a card
 * list alone reaches loadDetails, exactly as PrefetchCardDetails does.
 */
package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.util.HashSet

private class PrefetchCardDetailsSecond(
    private val scope: CoroutineScope,
    private val queuedDetailIds: HashSet<String>,
    private val repository: CatalogRepository,
    private val cardsState: MutableState<List<CardItem>>
) : (List<CardItem>) -> Unit {
    override fun invoke(cards: List<CardItem>) {
        loadDetails(scope, queuedDetailIds, repository, cardsState, cards)
    }
}

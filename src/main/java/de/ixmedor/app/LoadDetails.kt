package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the details (attributes, image, prices) of the given cards in the background and writes
 * them back into the catalog state. Ids already queued are skipped, so scrolling back and forth
 * does not fetch a card twice; a failed batch releases its ids for a later try.
 */
internal fun loadDetails(
    scope: CoroutineScope,
    queuedDetailIds: HashSet<String>,
    repository: CatalogRepository,
    cardsState: MutableState<List<CardItem>>,
    cards: List<CardItem>,
) {
    // HashSet.add returns false for ids already queued, so this one pass both filters them out and
    // marks the rest as queued.
    val pending = cards.filter { card -> queuedDetailIds.add(card.id) }
    if (pending.isEmpty()) return
    scope.launch {
        val loaded = runCatching { loadDetailsBatch(pending, pending.size, repository) }.getOrElse {
            // Releasing the ids lets a later call retry them. After a success they stay queued for
            // as long as the set lives.
            queuedDetailIds.removeAll(pending.map(CardItem::id).toSet())
            return@launch
        }
        cardsState.writeBack(loaded)
    }
}

/**
 * Replaces the catalog's entries by the loaded cards with the same id.
 */
internal fun MutableState<List<CardItem>>.writeBack(loaded: List<CardItem>) {
    val byId = loaded.associateBy(CardItem::id)
    // An empty result leaves the list alone, without a needless state write.
    if (byId.isEmpty()) return
    value = value.map { card -> byId[card.id] ?: card }
}

package de.ixmedor.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Fetches fresh prices (and details) for the given cards, one batch at a time, and writes each
 * batch back into the catalog state. A card whose fetch fails keeps its old values.
 */
internal fun refreshSetPrices(
    scope: CoroutineScope,
    repository: CatalogRepository,
    cardsState: MutableState<List<CardItem>>,
    cards: List<CardItem>,
): Job = scope.launch {
    // Each id is fetched once. A batch runs in parallel on IO, and the next starts only after the
    // previous is written back. detailBatchSize must be above zero, or chunked throws.
    cards.distinctBy(CardItem::id).chunked(repository.detailBatchSize).forEach { chunk ->
        val refreshed = chunk.map { card ->
            async(Dispatchers.IO) { runCatching { repository.loadDetails(card, force = true) }.getOrDefault(card) }
        }.awaitAll()
        cardsState.writeBack(refreshed)
    }
}

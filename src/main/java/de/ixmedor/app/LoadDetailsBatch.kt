/*
 * Loads details for at most limit distinct cards, waiting for each chunk's concurrent IO loads to
 * finish before starting the next, then persists the attribute cache once.
 */
package de.ixmedor.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun loadDetailsBatch(cards: List<CardItem>, limit: Int, repository: CatalogRepository): List<CardItem> {
    // Cards are deduplicated by id, then loaded in parallel one chunk at a time.
    val unique = cards.distinctBy { it.id }.take(limit)
    val results = mutableListOf<CardItem>()
    for (chunk in unique.chunked(repository.detailBatchSize)) {
        coroutineScope {
            chunk.map { card ->
                async(Dispatchers.IO) { repository.loadDetailsInternal(false, card, false) }
            }.awaitAll()
        }.also(results::addAll)
    }
    withContext(Dispatchers.IO) { repository.attributeCache.persist() }
    return results
}

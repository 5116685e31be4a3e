/*
 * Fetches German and English card and set listings concurrently, returning raw texts in the order
 * de cards, de sets, en cards, en sets; one failure cancels the others.
 */
package de.ixmedor.app

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend fun loadRawCatalog(repository: CatalogRepository): List<String> = coroutineScope {
    listOf(
        async { repository.get("${CatalogRepository.tcgdexUrl}/v2/de/cards") },
        async { repository.get("${CatalogRepository.tcgdexUrl}/v2/de/sets") },
        async { repository.get("${CatalogRepository.tcgdexUrl}/v2/en/cards") },
        async { repository.get("${CatalogRepository.tcgdexUrl}/v2/en/sets") }
    ).awaitAll()
}

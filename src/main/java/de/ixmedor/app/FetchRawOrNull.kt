/*
 * Returns the repository's raw response, or null if the call throws.
 */
package de.ixmedor.app

fun fetchRawOrNull(repository: CatalogRepository, address: String, bypassCache: Boolean): String? {
    return runCatching { repository.get(address, bypassCache) }.getOrNull()
}

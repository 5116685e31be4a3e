/*
 * Suspend callback that prefetches list entries from the smallest given index to six past the
 * largest, clamped to the list.
 */
package de.ixmedor.app

internal class WishlistScreenPrefetch(
    private val list: List<CardItem>,
    private val prefetch: (List<CardItem>) -> Unit
) : suspend (List<Int>) -> Unit {
    override suspend fun invoke(indices: List<Int>) {
        if (indices.isEmpty()) return
        val start = indices.min().coerceAtLeast(0).coerceAtMost(list.size)
        // For example, indices [2, 4] on 20 cards prefetch subList(2, 10).
        val end = (indices.max() + 6).coerceAtMost(list.size)
        if (start < end) prefetch(list.subList(start, end))
    }
}

package de.ixmedor.app

import android.content.Context
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest

/**
 * Queues the images of the given cards into Coil's caches so they show at once when scrolled to.
 * Each address is requested once per session. On a device with little memory the images go to the
 * disk cache only, so the prefetch does not push visible images out of memory.
 */
internal fun prefetchImages(
    lowRamDevice: Boolean,
    queuedImageUrls: HashSet<String>,
    imageLoader: ImageLoader,
    context: Context,
    cards: List<CardItem>,
) {
    // mapNotNull drops cards without a prefetch address. queuedImageUrls::add both filters and
    // marks, so an address already queued is skipped.
    cards.mapNotNull(prefetchImageUrl).filter(queuedImageUrls::add).forEach { url ->
        imageLoader.enqueue(
            ImageRequest.Builder(context)
                .data(url)
                .memoryCachePolicy(if (lowRamDevice) CachePolicy.DISABLED else CachePolicy.ENABLED)
                .build(),
        )
    }
}

/*
 * Function object that hands a card list to prefetchImages along with the low-RAM flag, the shared
 * queued-URL set, the Coil loader and the context.
 */
package de.ixmedor.app

import android.content.Context
import coil.ImageLoader
import java.util.HashSet

private class PrefetchImages(
    private val lowRamDevice: Boolean,
    private val queuedImageUrls: HashSet<String>,
    private val imageLoader: ImageLoader,
    private val context: Context
) : (List<CardItem>) -> Unit {
    override fun invoke(cards: List<CardItem>) {
        prefetchImages(lowRamDevice, queuedImageUrls, imageLoader, context, cards)
    }
}

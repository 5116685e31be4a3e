/*
 * Suspending wrapper that jumps the list to its first item without animation.
 */
package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyListState

private class ScrollToTop(private val collectedSetsListState: LazyListState) {
    suspend operator fun invoke() {
        collectedSetsListState.scrollToItem(0)
    }
}

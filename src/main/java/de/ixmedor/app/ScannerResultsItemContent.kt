/*
 * Draws the list entry at an index as a ScannerCandidate and passes the open callback through.
 */
package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ScannerResultsItemContent(
    private val items: List<CardItem>,
    private val onOpen: (CardItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The scope goes unused. An index outside items throws.
        ScannerCandidate(card = items[index], onOpen = onOpen)
    }
}

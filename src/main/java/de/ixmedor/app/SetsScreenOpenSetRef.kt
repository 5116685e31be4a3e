package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyListState

// Function reference to openSet, bound to the list state and callbacks.
internal class SetsScreenOpenSetRef(
    private val listState: LazyListState,
    private val savePosition: (Int, Int, String) -> Unit,
    private val select: (String) -> Unit
) : (String) -> Unit {
    /**
     * Forwards the tapped set id to openSet with the list state and callbacks captured at
     * construction.
     */
    override fun invoke(setId: String) = openSet(listState, savePosition, select, setId)
}

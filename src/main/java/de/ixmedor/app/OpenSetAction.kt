package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyListState

/**
 * Zero-argument open action for one custom set row; it always opens the set it was built with.
 */
internal class OpenSetAction(
    private val set: CustomCardSet,
    private val listState: LazyListState,
    private val savePosition: (Int, Int, String) -> Unit,
    private val select: (String) -> Unit
) : () -> Unit {
    /**
     * The id is bound at construction, so this row never opens another set's id after the list
     * changes.
     */
    override fun invoke() = openSet(listState, savePosition, select, set.id)
}

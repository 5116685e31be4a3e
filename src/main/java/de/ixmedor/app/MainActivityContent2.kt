package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Holds every argument for mainActivityContent2 so the composable lambda can be passed as one
 * object; the fields are fixed at construction, so new values need a new instance.
 */
private class MainActivityContent2(
    private val item: SetItem,
    private val list: List<Any>,
    private val map: Map<String, Int>,
    private val onSelect: (Any?) -> Unit,
    private val query: String,
    private val onOpen: () -> Unit,
    private val onClose: () -> Unit,
    private val expanded: Boolean,
    private val onToggle: () -> Unit,
    private val index: Int,
    private val count: Int,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Forwards the fields in declaration order; reordering either list silently swaps
        // same-typed callbacks such as onOpen and onClose.
        return mainActivityContent2(
            item,
            list,
            map,
            onSelect,
            query,
            onOpen,
            onClose,
            expanded,
            onToggle,
            index,
            count,
        )
    }
}

package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Holds every argument for SetEntry so the composable lambda can be passed as one
 * object; the fields are fixed at construction, so new values need a new instance.
 */
private class MainActivityContent2(
    private val item: SetItem,
    private val list: List<CardItem>,
    private val map: Map<String, Int>,
    private val onSelect: (List<CardItem>) -> Unit,
    private val query: String,
    private val onOpen: () -> Unit,
    private val onClose: () -> Unit,
    private val expanded: Boolean,
    private val onToggle: () -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Forwards the fields by name; onOpen, onClose and onToggle share one type, so a wrong
        // name would swap them silently.
        return SetEntry(
            set = item,
            cards = list,
            owned = map,
            prefetch = onSelect,
            setCode = query,
            onRename = onOpen,
            onDelete = onClose,
            onlyWithCards = expanded,
            onOpenSet = onToggle,
        )
    }
}

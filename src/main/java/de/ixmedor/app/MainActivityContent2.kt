package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Holds every argument for SetEntry so the composable lambda can be passed as one
 * object; the fields are fixed at construction, so new values need a new instance.
 */
private class MainActivityContent2(
    private val set: SetItem,
    private val cards: List<CardItem>,
    private val owned: Map<String, Int>,
    private val prefetch: (List<CardItem>) -> Unit,
    private val setCode: String,
    private val onRename: () -> Unit,
    private val onDelete: () -> Unit,
    private val onlyWithCards: Boolean,
    private val onOpenSet: () -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Forwards the fields by name; onRename, onDelete and onOpenSet share one type, so a wrong
        // name would swap them silently.
        return SetEntry(
            set = set,
            cards = cards,
            owned = owned,
            prefetch = prefetch,
            setCode = setCode,
            onRename = onRename,
            onDelete = onDelete,
            onlyWithCards = onlyWithCards,
            onOpenSet = onOpenSet,
        )
    }
}

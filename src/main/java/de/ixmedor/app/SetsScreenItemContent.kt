/*
 * Renders one custom set row by index as a SetEntry, wrapping the custom set in a SetItem built
 * from its id, its name, two nulls and its card count. Rename and delete actions are remembered
 * per custom set and hold the pendingRename and pendingDelete states. Opening goes through
 * OpenSetAction with the list state and callbacks.
 */
package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Item content for the custom sets in the set list.
class SetsScreenItemContent(
    private val items: List<CustomCardSet>,
    private val customCardsBySet: Map<String, List<CardItem>>,
    private val owned: Map<String, Int>,
    private val prefetch: (List<CardItem>) -> Unit,
    private val onlyWithCards: Boolean,
    private val listState: LazyListState,
    private val savePosition: (Int, Int, String) -> Unit,
    private val select: (String) -> Unit,
    private val pendingRename: MutableState<CustomCardSet?>,
    private val pendingDelete: MutableState<CustomCardSet?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items; index counts in the custom-set list, not the whole screen.
        val customSet = items[index]
        // A set missing from customCardsBySet gets an empty card list, while the count still comes
        // from cardIds, so 5 ids with no loaded cards pass 5 alongside an empty list.
        SetEntry(
            set = SetItem(customSet.id, customSet.name, null, null, customSet.cardIds.size),
            cards = customCardsBySet[customSet.id].orEmpty(),
            owned = owned,
            prefetch = prefetch,
            setCode = customSet.code,
            onRename = remember(customSet) { RenameSetAction(customSet, pendingRename) },
            onDelete = remember(customSet) { DeleteSetAction(customSet, pendingDelete) },
            onlyWithCards = onlyWithCards,
            onOpenSet = remember(listState, savePosition, select, customSet) {
                OpenSetAction(customSet, listState, savePosition, select)
            }
        )
    }
}

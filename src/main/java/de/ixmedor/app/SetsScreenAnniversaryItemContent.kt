/*
 * Renders one row of the set list by index. With onlyWithCards off, the anchor row draws the whole
 * anniversary group, other anniversary ids draw nothing, and all remaining rows draw a SetEntry.
 * When onlyWithCards is on, every row draws a SetEntry. A SetEntry gets its cards from cardsBySet,
 * or an empty list if the set has none. Open actions are remembered objects that forward to
 * openSet with the list state and callbacks.
 */
package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class SetsScreenAnniversaryItemContent(
    private val items: List<SetItem>,
    private val onlyWithCards: Boolean,
    private val anniversaryAnchorId: String,
    private val anniversarySets: List<SetItem>,
    private val cardsBySet: Map<String, List<CardItem>>,
    private val owned: Map<String, Int>,
    private val prefetch: (List<CardItem>) -> Unit,
    private val listState: LazyListState,
    private val savePosition: (Int, Int, String) -> Unit,
    private val select: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val set = items[index]
        when {
            // 30th-anniversary sets are rendered as one group at the anchor item.
            !onlyWithCards && set.id == anniversaryAnchorId ->
                ThirtyYearsSetGroup(anniversarySets, cardsBySet, owned, prefetch,
                    onOpen = remember(listState, savePosition, select) {
                        // Keyed on the list state and both callbacks, so one opener is reused
                        // across recompositions until any of them changes.
                        SetsScreenOpenSetRef(listState, savePosition, select)
                    }
                )
            // Non-anchor members are rendered by the group — skip them here.
            !onlyWithCards && set.id in CatalogRepository.THIRTY_YEARS_SET_IDS -> Unit
            else -> SetEntry(
                set = set,
                cards = cardsBySet[set.id].orEmpty(),
                owned = owned,
                prefetch = prefetch,
                onlyWithCards = onlyWithCards,
                onOpenSet = remember(listState, savePosition, select, set) {
                    // Also keyed on set, so a slot that now shows another set gets a new opener.
                    SetsScreenOpenItem(set, listState, savePosition, select)
                }
            )
        }
    }
}

/*
 * Passes twenty-two fixed values to SetsScreen through one composable lambda, so any changed input
 * needs a new instance. The list state and the saved index, offset, key and restore flag go along
 * with onPositionRestored and savePosition. The set, card, owned and custom-set data travel with
 * their filter and expansion flags and their callbacks.
 */
package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

/**
 * Captures the list state, collections and callbacks of SetsScreen as one composable lambda.
 */
private class MainActivityContent9(
    private val listState: LazyListState,
    private val savedIndex: Int,
    private val savedOffset: Int,
    private val savedKey: String?,
    private val restorePosition: Boolean,
    private val onPositionRestored: () -> Unit,
    private val savePosition: (Int, Int, String) -> Unit,
    private val sets: List<SetItem>,
    private val cards: List<CardItem>,
    private val owned: Map<String, Int>,
    private val customSets: List<CustomCardSet>,
    private val onlyCollected: Boolean,
    private val onOnlyCollectedChange: (Boolean) -> Unit,
    private val officialExpanded: Boolean,
    private val customExpanded: Boolean,
    private val onToggleOfficial: () -> Unit,
    private val onToggleCustom: () -> Unit,
    private val prefetch: (List<CardItem>) -> Unit,
    private val onCreateCustomSet: () -> Unit,
    private val onRenameCustomSet: (String, String, String) -> Unit,
    private val onDeleteCustomSet: (String) -> Unit,
    private val onOpenSet: (String) -> Unit,
) : @Composable
() -> Unit {
    // Arguments follow declaration order. savedIndex and savedOffset are both Int; the three flags
    // are Boolean; onPositionRestored, the two toggles and onCreateCustomSet are no-argument
    // callbacks. A swap among these still compiles but wires the wrong value.
    @Composable
    override fun invoke() = SetsScreen(
        listState,
        savedIndex,
        savedOffset,
        savedKey,
        restorePosition,
        onPositionRestored,
        savePosition,
        sets,
        cards,
        owned,
        customSets,
        onlyCollected,
        onOnlyCollectedChange,
        officialExpanded,
        customExpanded,
        onToggleOfficial,
        onToggleCustom,
        prefetch,
        onCreateCustomSet,
        onRenameCustomSet,
        onDeleteCustomSet,
        onOpenSet,
    )
}

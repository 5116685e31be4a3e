package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

/**
 * Captures the list state, collections and callbacks of SetsScreen as one composable lambda.
 */
private class MainActivityContent9(
    private val listState: LazyListState,
    private val indexA: Int,
    private val indexB: Int,
    private val label: String?,
    private val flagA: Boolean,
    private val onA: () -> Unit,
    private val onB: (Int, Int, String) -> Unit,
    private val sets: List<SetItem>,
    private val items: List<CardItem>,
    private val owned: Map<String, Int>,
    private val extra: List<CustomCardSet>,
    private val flagB: Boolean,
    private val onItem: (Boolean) -> Unit,
    private val flagC: Boolean,
    private val flagD: Boolean,
    private val onC: () -> Unit,
    private val onD: () -> Unit,
    private val onE: (List<CardItem>) -> Unit,
    private val onF: () -> Unit,
    private val onG: (String, String, String) -> Unit,
    private val onH: (String) -> Unit,
    private val onI: (String) -> Unit,
) : @Composable
() -> Unit {
    // Passes the fields positionally in declaration order; the many same-typed flags, indexes and
    // no-argument callbacks make swaps compile silently.
    @Composable
    override fun invoke() = SetsScreen(
        listState,
        indexA,
        indexB,
        label,
        flagA,
        onA,
        onB,
        sets,
        items,
        owned,
        extra,
        flagB,
        onItem,
        flagC,
        flagD,
        onC,
        onD,
        onE,
        onF,
        onG,
        onH,
        onI,
    )
}

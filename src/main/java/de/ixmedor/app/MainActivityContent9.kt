package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

/**
 * Captures the list state, collections and callbacks of mainActivityContent9 as one composable
 * lambda. Here owned maps strings to strings, unlike the Int maps of the other content holders.
 */
private class MainActivityContent9(
    private val listState: LazyListState,
    private val indexA: Int,
    private val indexB: Int,
    private val label: String,
    private val flagA: Boolean,
    private val onA: () -> Unit,
    private val onB: (Any?, Any?, Any?) -> Unit,
    private val sets: List<Any>,
    private val items: List<Any>,
    private val owned: Map<String, String>,
    private val extra: List<Any>,
    private val flagB: Boolean,
    private val onItem: (Any) -> Unit,
    private val flagC: Boolean,
    private val flagD: Boolean,
    private val onC: () -> Unit,
    private val onD: () -> Unit,
    private val onE: (Any) -> Unit,
    private val onF: () -> Unit,
    private val onG: (Any?, List<Any?>, String) -> Unit,
    private val onH: (Any?) -> Unit,
    private val onI: (Any?) -> Unit,
    private val indexC: Int,
    private val indexD: Int,
    private val indexE: Int,
) : @Composable
() -> Unit {
    // Passes the fields positionally in declaration order; the many same-typed flags, indexes and
    // no-argument callbacks make swaps compile silently.
    @Composable
    override fun invoke() = mainActivityContent9(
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
        indexC,
        indexD,
        indexE,
    )
}

package de.ixmedor.app

import android.content.Context

import androidx.compose.runtime.Composable

/**
 * Captures the thirty arguments of mainActivityContent41 in one composable lambda object. The
 * fields never change after construction, so each changed input means a new instance.
 */
private class MainActivityContent41(
    private val context: Context,
    private val list1: List<Any>,
    private val list2: List<Any>,
    private val list3: List<Any>,
    private val map: Map<String, Int>,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val query: String,
    private val extra: List<Any?>,
    private val title: String,
    private val indexA: Int,
    private val indexB: Int,
    private val flagC: Boolean,
    private val onPick: (Any?) -> Unit,
    private val flagD: Boolean,
    private val flagE: Boolean,
    private val onChange: (Any) -> Unit,
    private val onA: () -> Unit,
    private val onB: () -> Unit,
    private val onC: () -> Unit,
    private val onD: () -> Unit,
    private val onE: () -> Unit,
    private val onF: () -> Unit,
    private val onG: () -> Unit,
    private val onH: () -> Unit,
    private val onPair: (Any?, Any?) -> Unit,
    private val onItem: (Any?) -> Unit,
    private val indexC: Int,
    private val indexD: Int,
    private val indexE: Int,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Arguments are passed positionally in declaration order. Many neighbours share a type
        // (flagA to flagE, onA to onH, indexA to indexE), so a reordering still compiles but wires
        // the wrong value or callback.
        return mainActivityContent41(
            context,
            list1,
            list2,
            list3,
            map,
            flagA,
            flagB,
            query,
            extra,
            title,
            indexA,
            indexB,
            flagC,
            onPick,
            flagD,
            flagE,
            onChange,
            onA,
            onB,
            onC,
            onD,
            onE,
            onF,
            onG,
            onH,
            onPair,
            onItem,
            indexC,
            indexD,
            indexE,
        )
    }
}

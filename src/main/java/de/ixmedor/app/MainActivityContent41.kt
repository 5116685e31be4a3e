package de.ixmedor.app

import android.content.Context

import androidx.compose.runtime.Composable

/**
 * Captures the twenty-seven arguments of Dashboard in one composable lambda object. The
 * fields never change after construction, so each changed input means a new instance.
 */
private class MainActivityContent41(
    private val context: Context,
    private val list1: List<CardItem>,
    private val list2: List<SetItem>,
    private val list3: List<CustomCardSet>,
    private val map: Map<String, Int>,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val query: String?,
    private val extra: List<PortfolioSnapshot>,
    private val title: String,
    private val indexA: Int,
    private val indexB: Int,
    private val flagC: Boolean,
    private val onPick: (Boolean) -> Unit,
    private val flagD: Boolean,
    private val flagE: Boolean,
    private val onChange: (Boolean) -> Unit,
    private val onA: () -> Unit,
    private val onB: () -> Unit,
    private val onC: () -> Unit,
    private val onD: () -> Unit,
    private val onE: () -> Unit,
    private val onF: () -> Unit,
    private val onG: () -> Unit,
    private val onH: () -> Unit,
    private val onPair: (String, Int) -> Unit,
    private val onItem: (CardItem) -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Arguments are passed positionally in declaration order. Many neighbours share a type
        // (flagA to flagE, onA to onH, indexA and indexB), so a reordering still compiles but wires
        // the wrong value or callback.
        return Dashboard(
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
        )
    }
}

package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Bundles the inputs of CardDetailDialog for one card item into a composable lambda; all
 * fields are read-only.
 */
private class MainActivityContent51(
    private val item: CardItem,
    private val index: Int,
    private val map: Map<CardCopy, Int>,
    private val onPair: (CardCopy, CardCopy) -> Unit,
    private val onChange: (CardCopy) -> Unit,
    private val flag: Boolean,
    private val onItem: (Int) -> Unit,
    private val onA: () -> Unit,
    private val flagB: Boolean,
    private val first: String?,
    private val second: String?,
    private val onB: () -> Unit,
    private val onC: () -> Unit,
    private val onD: () -> Unit,
    private val onE: () -> Unit,
    private val onF: () -> Unit,
    private val onG: () -> Unit,
    private val onH: () -> Unit,
    private val onI: () -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Keeps the declaration order. first and second are both strings, and onB to onI are all
        // no-argument callbacks, so a swap would compile unnoticed.
        return CardDetailDialog(
            item,
            index,
            map,
            onPair,
            onChange,
            flag,
            onItem,
            onA,
            flagB,
            first,
            second,
            onB,
            onC,
            onD,
            onE,
            onF,
            onG,
            onH,
            onI,
        )
    }
}

package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Bundles the inputs of CardDetailDialog for one card item into a composable lambda; all
 * fields are read-only.
 */
private class MainActivityContent51(
    private val card: CardItem,
    private val quantity: Int,
    private val copies: Map<CardCopy, Int>,
    private val replaceCopy: (CardCopy, CardCopy) -> Unit,
    private val removeCopy: (CardCopy) -> Unit,
    private val wished: Boolean,
    private val change: (Int) -> Unit,
    private val wish: () -> Unit,
    private val refreshing: Boolean,
    private val priceCheckedAt: String?,
    private val priceUpdateMessage: String?,
    private val refreshPrices: () -> Unit,
    private val openCardmarket: () -> Unit,
    private val openEbay: () -> Unit,
    private val openEbayResearch: () -> Unit,
    private val manageCustomSets: () -> Unit,
    private val openSet: () -> Unit,
    private val enlarge: () -> Unit,
    private val dismiss: () -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Keeps the declaration order. priceCheckedAt and priceUpdateMessage are both strings, and
        // refreshPrices to dismiss are all no-argument callbacks, so a swap would compile unnoticed.
        return CardDetailDialog(
            card,
            quantity,
            copies,
            replaceCopy,
            removeCopy,
            wished,
            change,
            wish,
            refreshing,
            priceCheckedAt,
            priceUpdateMessage,
            refreshPrices,
            openCardmarket,
            openEbay,
            openEbayResearch,
            manageCustomSets,
            openSet,
            enlarge,
            dismiss,
        )
    }
}

package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Bundles the inputs of CatalogScreen into a composable lambda.
 */
private class MainActivityContent67(
    private val cards: List<CardItem>,
    private val owned: Map<String, Int>,
    private val copyCounts: Map<String, Map<CardCopy, Int>>,
    private val customSets: List<CustomCardSet>,
    private val selectedSetId: String?,
    private val clearSet: () -> Unit,
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val change: (String, Int) -> Unit,
    private val loadDetails: (List<CardItem>) -> Unit,
    private val refreshSetPrices: (List<CardItem>) -> Unit,
    private val prefetchImages: (List<CardItem>) -> Unit,
    private val saveMissingCards: (String, List<CardItem>) -> Unit,
    private val shareMissingCards: (String, List<CardItem>) -> Unit,
    private val open: (CardItem) -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Declaration order is kept exactly; saveMissingCards and shareMissingCards share one type,
        // as do loadDetails to prefetchImages, so moving one still compiles.
        return CatalogScreen(
            cards,
            owned,
            copyCounts,
            customSets,
            selectedSetId,
            clearSet,
            query,
            onQueryChange,
            change,
            loadDetails,
            refreshSetPrices,
            prefetchImages,
            saveMissingCards,
            shareMissingCards,
            open,
        )
    }
}

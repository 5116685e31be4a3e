package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Bundles the inputs of CatalogScreen into a composable lambda.
 */
private class MainActivityContent67(
    private val list: List<CardItem>,
    private val owned: Map<String, Int>,
    private val counts: Map<String, Map<CardCopy, Int>>,
    private val extra: List<CustomCardSet>,
    private val first: String?,
    private val onFirst: () -> Unit,
    private val second: String,
    private val onSecond: (String) -> Unit,
    private val onPair: (String, Int) -> Unit,
    private val onThird: (List<CardItem>) -> Unit,
    private val onFourth: (List<CardItem>) -> Unit,
    private val onFifth: (List<CardItem>) -> Unit,
    private val onSixth: (String, List<CardItem>) -> Unit,
    private val onSeventh: (String, List<CardItem>) -> Unit,
    private val onEighth: (CardItem) -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Declaration order is kept exactly; onSixth and onSeventh share one type, as do onThird
        // to onFifth, so moving one still compiles.
        return CatalogScreen(
            list,
            owned,
            counts,
            extra,
            first,
            onFirst,
            second,
            onSecond,
            onPair,
            onThird,
            onFourth,
            onFifth,
            onSixth,
            onSeventh,
            onEighth,
        )
    }
}

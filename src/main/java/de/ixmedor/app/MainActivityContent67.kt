package de.ixmedor.app

import androidx.compose.runtime.Composable

/**
 * Bundles the inputs of mainActivityContent67 into a composable lambda. owned and counts are both
 * Map<String, Int>, so only their position tells them apart.
 */
private class MainActivityContent67(
    private val list: List<Any>,
    private val owned: Map<String, Int>,
    private val counts: Map<String, Int>,
    private val extra: List<Any>,
    private val first: String,
    private val onFirst: () -> Unit,
    private val second: String,
    private val onSecond: (Any) -> Unit,
    private val onPair: (Any, String) -> Unit,
    private val onThird: (Any) -> Unit,
    private val onFourth: (Any) -> Unit,
    private val onFifth: (Any) -> Unit,
    private val onSixth: (Any, String) -> Unit,
    private val onSeventh: (Any, String) -> Unit,
    private val onEighth: (Any) -> Unit,
    private val indexA: Int,
    private val indexB: Int,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Declaration order is kept exactly; onSixth and onSeventh share the (Any, String) type
        // with onPair, so moving one still compiles.
        return mainActivityContent67(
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
            indexA,
            indexB,
        )
    }
}

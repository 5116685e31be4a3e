/*
 * Adapts a per-card span function to the grid's index-based span callback by looking up the card
 * at each index.
 */
package de.ixmedor.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.jvm.internal.Lambda

class WishlistSpanLookup(
    private val span: (LazyGridItemSpanScope, CardItem) -> GridItemSpan,
    private val items: List<CardItem>,
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // The span scope is passed through unchanged, and an index outside items throws.
        val card = items[index]
        return span(scope, card)
    }
}

/*
 * Renders one wishlist grid cell by looking up the card at the given index. It draws the card tile
 * with its owned count and per-printing counts. Over the tile sits a heart button whose click
 * handler is built from the wish callback and the card. Click and count callbacks are wrapped per
 * card and remembered, so the tile receives the same handler objects until the callback or card
 * changes.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class WishlistItemContent(
    private val items: List<CardItem>,
    private val owned: Map<String, Int>,
    private val open: (CardItem) -> Unit,
    private val change: (String, Int) -> Unit,
    private val copyCounts: Map<String, Map<CardPrintingKey, PrintingCounts>>,
    private val wish: (String) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // An index outside items throws, so the grid's item count must match items.size.
        val item = items[index]
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // Cards absent from owned show as zero owned, e.g. an empty map gives 0.
            val ownedAmount = owned[item.id] ?: 0
            // The local name shadows the property, hence the qualified reference; keying on
            // callback and card rebuilds the wrapper only when either changes.
            val open = remember(this@WishlistItemContent.open, item) {
                WishlistOpenAction(this@WishlistItemContent.open, item)
            }
            val change = remember(this@WishlistItemContent.change, item) {
                WishlistChangeAction(this@WishlistItemContent.change, item)
            }
            // Cards without recorded printings get an empty map, never null.
            val printings = copyCounts[item.id] ?: emptyMap()
            CardTile(
                card = item,
                ownedCount = ownedAmount,
                onOpen = open,
                onCountChange = change,
                printingCounts = printings,
            )
            // Declared after CardTile, so within the Box it draws on top of the tile at the top
            // start corner.
            IconButton(
                onClick = remember(wish, item) { WishlistWishAction(wish, item) },
                modifier = Modifier.align(Alignment.TopStart),
                content = {
                    Icon(
                        imageVector = Icons.Default.Favorite,
                        contentDescription = cardDisplayName(item) + " von Wunschliste entfernen",
                        tint = Color(0xFFFF6680),
                    )
                },
            )
        }
    }
}

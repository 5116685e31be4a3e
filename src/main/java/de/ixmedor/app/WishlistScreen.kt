/*
 * Builds the wishlist screen from the catalog list and the wished map. The wished cards are
 * filtered again whenever either input changes, counted in the header, and shown either as an
 * adaptive grid or as an empty hint. While the grid is shown, the indices of the visible tiles
 * feed WishlistScreenPrefetch, which holds loadDetails and the same wishedCards list. Each tile is
 * built by WishlistItemContent from its index, using owned, copyCounts and the wish, change and
 * openCard callbacks.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The wished cards of the catalog as a grid of tiles, each with a heart that takes it off the
 * wishlist; an empty wishlist shows a hint instead.
 */
@Composable
internal fun WishlistScreen(
    cards: List<CardItem>,
    wished: Map<String, Boolean>,
    owned: Map<String, Int>,
    copyCounts: Map<String, Map<CardCopy, Int>>,
    wish: (String) -> Unit,
    change: (String, Int) -> Unit,
    shareCsv: () -> Unit,
    shareText: () -> Unit,
    loadDetails: (List<CardItem>) -> Unit,
    openCard: (CardItem) -> Unit,
) {
    // Only cards of the loaded catalog appear; wished ids it does not hold are left out.
    val wishedCards = remember(cards, wished) { cards.filter { wished[it.id] == true } }
    val gridState = rememberLazyGridState()
    // The effect is keyed on wishedCards, so it restarts when the filtered list changes and the
    // prefetcher never maps indices onto an old list. snapshotFlow reads the visible indices again
    // after each layout. distinctUntilChanged drops layouts that show the same tiles, and
    // collectLatest cancels unfinished work when a newer set of indices arrives.
    LaunchedEffect(gridState, wishedCards) {
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.map { it.index } }
            .distinctUntilChanged()
            .collectLatest(WishlistScreenPrefetch(wishedCards, loadDetails))
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Wunschliste", fontWeight = FontWeight.Bold, fontSize = 24.sp)
                Text("${wishedCards.size} Karten", color = secondaryTextColor(), fontSize = 14.sp)
            }
            // Both share buttons appear only when at least one wished card is in the loaded
            // catalog.
            if (wishedCards.isNotEmpty()) {
                IconButton(onClick = shareText) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Wunschliste als Text senden")
                }
                IconButton(onClick = shareCsv) {
                    Icon(Icons.Default.Description, contentDescription = "Wunschliste als CSV senden")
                }
            }
        }
        // Wishes for ids that the catalog lacks are not counted, so a wishlist made only of such
        // ids also shows this hint.
        if (wishedCards.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.FavoriteBorder, contentDescription = null, tint = secondaryTextColor())
                    Text(
                        "Noch keine Karten auf deiner Wunschliste",
                        color = secondaryTextColor(),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        } else {
            // One content builder serves every index, so each tile reads the same wishedCards list
            // that the count, keys and spans below come from.
            val itemContent = WishlistItemContent(wishedCards, owned, openCard, change, copyCounts, wish)
            // GridCells.Adaptive fits as many columns of at least 150 dp as the width allows.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 150.dp),
                modifier = Modifier.fillMaxSize(),
                state = gridState,
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keys are card ids looked up by index, so tile state stays with its card when the
                // list shifts. The ids must be unique in wishedCards, because a lazy grid rejects
                // duplicate keys. Every tile spans one column.
                items(
                    count = wishedCards.size,
                    key = WishlistKeyLookup(CardItem::id, wishedCards),
                    span = WishlistSpanLookup({ _, _ -> GridItemSpan(1) }, wishedCards),
                    contentType = WishlistContentTypeLookup(WishlistDefaultNull, wishedCards),
                    itemContent = { index -> itemContent(this, index) },
                )
            }
        }
    }
}

/*
 * Draws one entry of the set list. It narrows the given cards to the owned ones, and that list
 * drives the count, progress bar and value line. Owned cards without a price are handed to
 * prefetch. SetLogo decides what fills the logo slot: a remembered index walks through the logo
 * URLs and moves on each time one fails to load.
 */
package de.ixmedor.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * One set in the set list: logo (or setCode for sets without one), name, owned of total cards and
 * the owned cards' value. With onlyWithCards a set without owned cards shows nothing. The owned
 * cards that have no price yet are handed to prefetch once the entry is shown.
 */
@Composable
internal fun SetEntry(
    set: SetItem,
    cards: List<CardItem>,
    owned: Map<String, Int>,
    prefetch: (List<CardItem>) -> Unit,
    onlyWithCards: Boolean,
    onOpenSet: () -> Unit,
    setCode: String? = null,
    onRename: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
) {
    // A card counts as owned when its count is above zero, and an id missing from owned counts as
    // 0. The filter runs again only when cards or owned change.
    val ownedCards = remember(cards, owned) { cards.filter { (owned[it.id] ?: 0) > 0 } }
    // This early return comes before any other composable call, so a filtered-out entry emits
    // nothing at all.
    if (onlyWithCards && ownedCards.isEmpty()) return
    val unpriced = ownedCards.filter { cardPrice(it) == null }.map(CardItem::id)
    // The effect is keyed on the set id and the list of unpriced ids. A recomposition with an
    // equal list does not fire it again. When prices arrive the list shrinks, the effect restarts,
    // and it does nothing once the list is empty.
    LaunchedEffect(set.id, unpriced) {
        if (unpriced.isNotEmpty()) prefetch(ownedCards.filter { it.id in unpriced })
    }
    Card(onClick = onOpenSet, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SetLogo(set, setCode)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    set.name,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The denominator is visibleCardCount, the number of cards the app shows for the
                // set.
                Text("${ownedCards.size} / ${set.visibleCardCount} Karten", style = MaterialTheme.typography.bodyMedium)
                // The guard keeps a set with zero visible cards at 0 instead of dividing by zero.
                // For example, 12 owned of 48 gives 0.25.
                LinearProgressIndicator(
                    progress = { if (set.visibleCardCount > 0) ownedCards.size.toFloat() / set.visibleCardCount else 0f },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The value counts owned copies through owned. The line appears only when the
                // value is above zero, so a set with no priced cards shows none.
                val value = portfolioValue(ownedCards, owned)
                if (value > 0.0) Text("Wert: ${formatEuro(value)}", style = MaterialTheme.typography.bodySmall)
            }
            // The edit and delete buttons appear only when the caller passes these callbacks.
            onRename?.let { rename ->
                IconButton(onClick = rename) { Icon(Icons.Default.Edit, contentDescription = "${set.name} umbenennen") }
            }
            onDelete?.let { delete ->
                IconButton(onClick = delete) { Icon(Icons.Default.Delete, contentDescription = "${set.name} löschen") }
            }
        }
    }
}

/**
 * The set's code for custom sets, the bundled logo for the Bisasam master set, else the logo
 * candidates one after another as each fails to load, and the Pokéball when none is left.
 */
@Composable
private fun SetLogo(set: SetItem, setCode: String?) {
    val modifier = Modifier.size(56.dp)
    // A setCode wins over any logo, and the return skips the logo branches.
    if (setCode != null) {
        Box(modifier, contentAlignment = Alignment.Center) {
            Text(setCode, fontWeight = FontWeight.Bold, maxLines = 1, style = MaterialTheme.typography.labelLarge)
        }
        return
    }
    if (set.id == BulbasaurMasterSet.SET_ID) {
        Image(painterResource(R.drawable.bisasam_master_set_logo), contentDescription = null, modifier = modifier)
        return
    }
    // The index is remembered per logoUrls list, so a new list starts again at 0. With two URLs
    // that both fail, the index becomes 2, getOrNull returns null and the Pokéball is shown. An
    // empty list shows it at once.
    var candidate by remember(set.logoUrls) { mutableIntStateOf(0) }
    val url = set.logoUrls.getOrNull(candidate)
    if (url == null) {
        Image(painterResource(R.drawable.pokeball_set_fallback), contentDescription = null, modifier = modifier)
    } else {
        // Each load error raises the index. That recomposes this function with the next URL.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = modifier,
            contentScale = ContentScale.Fit,
            onError = { candidate++ },
        )
    }
}

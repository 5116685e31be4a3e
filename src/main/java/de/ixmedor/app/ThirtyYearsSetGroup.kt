/*
 * Draws the anniversary sets inside one outlined card: a header row with logo and title, then one
 * SetEntry per set in the order given by sets. Card lists come from cardsBySet, while owned counts
 * and the prefetch callback pass through unchanged. Each entry's open click becomes a call to
 * onOpen with that set's id.
 */
package de.ixmedor.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The 30th-anniversary sets as one group under the anniversary logo; each set opens through
 * onOpen with its id.
 */
@Composable
internal fun ThirtyYearsSetGroup(
    sets: List<SetItem>,
    cardsBySet: Map<String, List<CardItem>>,
    owned: Map<String, Int>,
    prefetch: (List<CardItem>) -> Unit,
    onOpen: (String) -> Unit,
) {
    OutlinedCard(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(8.dp)) {
            Row(
                modifier = Modifier.padding(4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The logo has no content description because the title text next to it carries
                // the meaning for screen readers.
                Image(painterResource(R.drawable.pokemon_30th_logo), contentDescription = null, modifier = Modifier.height(40.dp))
                Text("30 Jahre Pokémon", style = MaterialTheme.typography.titleMedium)
            }
            // A set that is missing from cardsBySet still gets an entry, with an empty card list.
            // The lambda captures the loop's set, so each entry opens its own id.
            sets.forEach { set ->
                SetEntry(
                    set = set,
                    cards = cardsBySet[set.id].orEmpty(),
                    owned = owned,
                    prefetch = prefetch,
                    onlyWithCards = false,
                    onOpenSet = { onOpen(set.id) },
                )
            }
        }
    }
}

/*
 * Draws a rounded panel with a header and the given cards as rows, or a placeholder text when the
 * list is empty. Each row gets its owned count and passes taps to open or to change with the
 * card's id. Reading valueHidden.value during composition means a change to that flag recomposes
 * the rows.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * An extension on LazyItemScope, so it can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.ValuableCardsItem(
    valuableCards: List<CardItem>,
    openCatalog: () -> Unit,
    owned: Map<String, Int>,
    open: (CardItem) -> Unit,
    change: (String, Int) -> Unit,
    valueHidden: MutableState<Boolean>
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color(0xFF151922)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Wertvollste Karten", fontWeight = FontWeight.Bold, fontSize = 20.sp)
                TextButton(onClick = openCatalog) {
                    Text("Alle", color = VaultGreen)
                }
            }
            if (valuableCards.isEmpty()) {
                Text("Noch keine Karten in deiner Sammlung", color = secondaryTextColor(), modifier = Modifier.padding(vertical = 22.dp))
            } else {
                // Rows follow the list's given order; nothing here sorts or limits it, so the
                // caller chooses which cards appear.
                valuableCards.forEachIndexed { index, card ->
                    ValuableCardRow(
                        card = card,
                        count = owned[card.id] ?: 0,
                        valueHidden = valueHidden.value,
                        onOpen = { open(card) },
                        onAdd = { change(card.id, 1) },
                        onRemove = { change(card.id, -1) }
                    )
                    // Dividers go only between rows: with three cards, indexes 0 and 1 get one and
                    // index 2, the lastIndex, does not.
                    if (index < valuableCards.lastIndex) HorizontalDivider(color = Color(0xFF303440))
                }
            }
        }
    }
}

/*
 * Composable that stacks two small text lines for a card: its rarity label, falling back to
 * "unbekannt" when the rules give null, and its variants label.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CardAttributeLabels(card: CardItem, compact: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // compact only shrinks the font from 12sp to 11sp; colours stay the same either way.
        Text(
            text = "Seltenheit: ${CardCatalogAttributeRules.rarityLabel(card.rarity) ?: "unbekannt"}",
            fontSize = if (compact) 11.sp else 12.sp,
            color = MaterialTheme.colorScheme.secondary
        )
        Text(
            text = CardCatalogAttributeRules.variantsLabel(card),
            fontSize = if (compact) 11.sp else 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

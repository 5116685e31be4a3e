/*
 * Renders one clickable row for a valuable card. A click anywhere on the row opens the card, while
 * the two icon buttons at the end change its count through onRemove and onAdd. The name from
 * cardDisplayName is used in the text and in the labels of the row click and both buttons, so each
 * action names the card for accessibility services.
 */
package de.ixmedor.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * One row of the valuable cards: small image, name, set, the value of the owned copies (hidden as
 * "••••" when the value is hidden) and the − and + buttons.
 */
@Composable
internal fun ValuableCardRow(
    card: CardItem,
    count: Int,
    valueHidden: Boolean,
    onOpen: () -> Unit,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
) {
    // The name is computed once because it is used four times: in the bold text, in the row's
    // click label and in both button descriptions.
    val name = cardDisplayName(card)
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClickLabel = "$name öffnen", onClick = onOpen).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = card.imageUrl,
            contentDescription = null,
            modifier = Modifier.size(width = 44.dp, height = 62.dp),
            contentScale = ContentScale.Fit,
        )
        // weight(1f) gives this column all the space between the image and the buttons, so the
        // buttons stay at the end and long names or set labels are cut with an ellipsis.
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(cardSetLabel(card), color = secondaryTextColor(), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The value is count times the card's price, and a missing price counts as 0.0. For
            // example, 3 copies at 12.5 give formatEuro(37.5), and a card with no price shows
            // formatEuro(0.0). With valueHidden set, the count stays visible and only the amount
            // is masked.
            Text(
                if (valueHidden) "$count× · ••••" else "$count× · ${formatEuro(count * (cardPrice(card) ?: 0.0))}",
                color = VaultGreen,
                fontSize = 13.sp,
            )
        }
        // Minus is disabled at a count of 0, so onRemove can only be reached while copies exist.
        // Plus has no upper limit here.
        IconButton(onClick = onRemove, enabled = count > 0) { Icon(Icons.Default.Remove, contentDescription = "$name entfernen") }
        IconButton(onClick = onAdd) { Icon(Icons.Default.Add, contentDescription = "$name hinzufügen") }
    }
}

/*
 * Fills a button row with an 18 dp external-link icon, an 8 dp gap and a text. The text offers to
 * open the card when it has a Cardmarket product id, and otherwise to search for it.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.OpenCardmarketLabel(card: CardItem) {
    // The icon has no content description because the text beside it names the action.
    Icon(
        Icons.Default.OpenInNew,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text(
        if (card.cardmarketProductId != null) "Auf Cardmarket öffnen" else "Auf Cardmarket suchen"
    )
}

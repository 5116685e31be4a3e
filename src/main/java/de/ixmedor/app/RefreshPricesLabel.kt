/*
 * Fills a price-refresh button row. While refreshing is true it shows a spinner and an in-progress
 * text; otherwise it shows a refresh icon and the action text, always with an 8 dp gap.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RefreshPricesLabel(refreshing: Boolean) {
    if (refreshing) {
        // A 17 dp spinner with a 2 dp stroke stays close to the 18 dp icon's size, so the text
        // hardly moves when the state flips.
        CircularProgressIndicator(
            Modifier.size(17.dp),
            strokeWidth = 2.dp
        )
    } else {
        Icon(
            Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
    Spacer(Modifier.width(8.dp))
    Text(if (refreshing) "Preise werden aktualisiert …" else "Preise aktualisieren")
}

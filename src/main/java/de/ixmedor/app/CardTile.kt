package de.ixmedor.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * One card in a grid: image, name, set and number, attributes, price, the collected copies and
 * the − and + buttons. onCountChange gets the delta (−1 or +1); tapping the tile opens the card.
 */
@Composable
internal fun CardTile(
    card: CardItem,
    ownedCount: Int,
    onOpen: () -> Unit,
    onCountChange: (Int) -> Unit,
    printingCounts: Map<CardCopy, Int>,
) {
    val name = cardDisplayName(card)
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClickLabel = "$name öffnen", onClick = onOpen),
        shape = RoundedCornerShape(14.dp),
        color = if (ownedCount > 0) Color(0xFF1B2230) else Color(0xFF151922),
    ) {
        Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(0.716f), contentAlignment = Alignment.Center) {
                if (card.imageUrl != null) {
                    AsyncImage(
                        model = card.imageUrl,
                        contentDescription = name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    Icon(Icons.Default.Image, contentDescription = null, tint = secondaryTextColor())
                }
            }
            Text(name, fontWeight = FontWeight.Bold, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(cardSetLabel(card), color = secondaryTextColor(), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            CardAttributeLabels(card, compact = true)
            cardPrice(card)?.let { price ->
                Text(formatEuro(price), color = VaultGreen, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
            if (printingCounts.isNotEmpty()) {
                Text(
                    printingCounts.entries.joinToString(" · ") { (copy, count) -> "${copy.shortLabel()} ×$count" },
                    color = secondaryTextColor(),
                    fontSize = 11.sp,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { onCountChange(-1) }, enabled = ownedCount > 0) {
                    Icon(Icons.Default.Remove, contentDescription = "$name entfernen")
                }
                Text("$ownedCount", modifier = Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = FontWeight.Bold)
                IconButton(onClick = { onCountChange(1) }) {
                    Icon(Icons.Default.Add, contentDescription = "$name hinzufügen")
                }
            }
        }
    }
}

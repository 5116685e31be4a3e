/*
 * Draws one row of the scanner's match list: a card thumbnail loaded by Coil beside a bold name
 * and a smaller set label. The whole row is the touch target, and a tap passes the same card back
 * to the caller.
 */
package de.ixmedor.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
 * One scanner candidate: image, name, set and number. Tapping the row hands the card to onOpen.
 */
@Composable
internal fun ScannerCandidate(card: CardItem, onOpen: (CardItem) -> Unit) {
    // Padding comes after clickable, so the padded space is part of the touch area. The click
    // label adds "öffnen" to the display name so that accessibility services announce what a tap
    // does.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = cardDisplayName(card) + " öffnen") { onOpen(card) }
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ContentScale.Fit scales the picture to fit inside the 48 × 67 dp box without cropping
        // it.
        AsyncImage(
            model = card.imageUrl,
            contentDescription = card.name,
            modifier = Modifier.size(width = 48.dp, height = 67.dp),
            contentScale = ContentScale.Fit,
        )
        Column(modifier = Modifier.padding(start = 12.dp)) {
            // The name is cut to one line with an ellipsis, so a long name never wraps.
            Text(cardDisplayName(card), fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(cardSetLabel(card), color = secondaryTextColor(), fontSize = 13.sp)
        }
    }
}

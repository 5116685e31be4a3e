/*
 * Shows one card over the whole window as a dialog. The image address is switched from the
 * low-resolution file to the high-resolution one. Dismissing the dialog and tapping the image both
 * call the same close callback.
 */
package de.ixmedor.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

/** The card's image in high resolution over the whole screen; a tap closes it. */
@Composable
internal fun EnlargedCardDialog(card: CardItem, close: () -> Unit) {
    // usePlatformDefaultWidth = false lets the dialog span the full window rather than the
    // platform's narrower default width, so fillMaxSize reaches the edges.
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // An address without "/low.webp" passes unchanged, and a card without imageUrl gives a
        // null model.
        AsyncImage(
            model = card.imageUrl?.replace("/low.webp", "/high.webp"),
            contentDescription = cardDisplayName(card),
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp)
                .clickable(onClickLabel = "Schließen", onClick = close),
            contentScale = ContentScale.Fit,
        )
    }
}

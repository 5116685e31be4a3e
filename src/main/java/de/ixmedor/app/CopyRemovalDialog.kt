package de.ixmedor.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Asks which copy to remove: the copies without details (count minus the described copies) and
 * each described copy, one button each.
 */
@Composable
internal fun CopyRemovalDialog(
    name: String,
    count: Int,
    copies: Map<CardCopy, Int>,
    onRemove: (CardCopy) -> Unit,
    onDismiss: () -> Unit,
) {
    val unspecified = count - copies.values.sum()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("$name entfernen") },
        text = {
            Column {
                Text("Welches Exemplar soll entfernt werden?")
                if (unspecified > 0) {
                    TextButton(onClick = { onRemove(CardCopy()) }, modifier = Modifier.fillMaxWidth()) {
                        Text("${CardCopy().label()} ×$unspecified")
                    }
                }
                copies.forEach { (copy, quantity) ->
                    TextButton(onClick = { onRemove(copy) }, modifier = Modifier.fillMaxWidth()) {
                        Text("${copy.label()} ×$quantity")
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Abbrechen") } },
    )
}

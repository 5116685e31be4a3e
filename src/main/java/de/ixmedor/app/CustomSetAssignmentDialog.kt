package de.ixmedor.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * Lists the custom sets with a tick for each set that holds the card; tapping a set puts the card
 * in or takes it out. onOpenSets leaves for the sets screen.
 */
@Composable
internal fun CustomSetAssignmentDialog(
    card: CardItem,
    sets: List<CustomCardSet>,
    onToggle: (String) -> Unit,
    onOpenSets: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Fertig") }
        },
        dismissButton = {
            TextButton(onClick = onOpenSets) { Text("Sets verwalten") }
        },
        title = { Text("${cardDisplayName(card)} zuordnen") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                sets.forEach { set ->
                    val assigned = card.id in set.cardIds
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .toggleable(value = assigned, role = Role.Checkbox, onValueChange = { onToggle(set.id) })
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = assigned, onCheckedChange = null)
                        Spacer(Modifier.width(8.dp))
                        Text("${set.name} (${set.cardIds.size})")
                    }
                }
            }
        },
    )
}

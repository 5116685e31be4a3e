package de.ixmedor.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

/**
 * Asks for the name and code of a new custom set. withCard tells that a card waits to be put into
 * a set, which its assignment dialog offers once the set exists.
 */
@Composable
internal fun CreateCustomSetDialog(
    existingSets: List<CustomCardSet>,
    withCard: Boolean,
    onCreate: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    CustomSetNameDialog(
        title = "Neues Set",
        confirmLabel = "Anlegen",
        initialName = "",
        initialCode = "",
        takenNames = existingSets.map(CustomCardSet::name),
        note = if (withCard) "Danach kannst du die Karte dem neuen Set zuordnen." else null,
        onConfirm = onCreate,
        onDismiss = onDismiss,
    )
}

/**
 * Name and code form of a custom set, for creating and renaming. A blank name or one of takenNames
 * (ignoring case) cannot be confirmed; a blank code is made from the name by CustomSetStore.
 */
@Composable
internal fun CustomSetNameDialog(
    title: String,
    confirmLabel: String,
    initialName: String,
    initialCode: String,
    takenNames: List<String>,
    note: String?,
    onConfirm: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf(initialName) }
    var code by remember { mutableStateOf(initialCode) }
    val cleanName = name.trim()
    val taken = takenNames.any { it.equals(cleanName, ignoreCase = true) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(cleanName, code) }, enabled = cleanName.isNotEmpty() && !taken) {
                Text(confirmLabel)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.take(CustomSetStore.MAX_NAME_LENGTH) },
                    label = { Text("Name") },
                    singleLine = true,
                    isError = taken,
                    supportingText = if (taken) ({ Text("Diesen Setnamen gibt es bereits.") }) else null,
                )
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.take(CustomSetStore.MAX_CODE_LENGTH) },
                    label = { Text("Kürzel (optional)") },
                    singleLine = true,
                )
                note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        },
    )
}

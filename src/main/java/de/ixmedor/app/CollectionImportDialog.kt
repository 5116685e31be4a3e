package de.ixmedor.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows what an import file holds before anything is applied. Merging keeps what the file lacks;
 * replacing drops it for every part that the file carries.
 */
@Composable
internal fun CollectionImportDialog(
    preview: CollectionImportPreview,
    onMerge: () -> Unit,
    onReplace: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = onReplace, enabled = preview.hasImportableData) { Text("Ersetzen") }
                TextButton(onClick = onMerge, enabled = preview.hasImportableData) { Text("Zusammenführen") }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Abbrechen") } },
        icon = { Icon(Icons.Default.Api, contentDescription = null) },
        title = { Text("Sammlung importieren") },
        text = {
            Column(
                Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("${preview.importedRows} Karten mit ${preview.totalQuantity} Exemplaren")
                if (preview.includesConditionBackup) {
                    Text("${preview.copies.size} Karten mit Exemplarmerkmalen")
                }
                if (preview.includesWishlistBackup) {
                    Text("${preview.wishedCardIds.size} Karten auf der Wunschliste")
                }
                if (preview.includesCustomSetBackup) {
                    Text("${preview.customSets.size} eigene Sets")
                }
                if (preview.includesPortfolioHistoryBackup) {
                    Text("${preview.portfolioHistory.size} Punkte im Sammlungswertverlauf")
                }
                if (preview.duplicateRows > 0) {
                    Text("${preview.duplicateRows} doppelte Zeilen, die letzte zählt")
                }
                if (preview.skippedRows > 0) {
                    Text("${preview.skippedRows} ungültige Zeilen übersprungen")
                }
                if (preview.unknownIds.isNotEmpty()) {
                    Text(
                        "${preview.unknownIds.size} unbekannte Karten-IDs übersprungen: " +
                            preview.unknownIds.take(10).joinToString(", ") +
                            if (preview.unknownIds.size > 10) ", …" else "",
                    )
                }
                Text(
                    if (preview.hasImportableData) {
                        "Zusammenführen ergänzt deine Sammlung, Ersetzen übernimmt die Datei anstelle deiner Daten."
                    } else {
                        "Die Datei enthält nichts, das übernommen werden kann."
                    },
                )
            }
        },
    )
}

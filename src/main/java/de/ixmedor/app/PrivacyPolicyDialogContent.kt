/*
 * Shows the privacy and help text that was already split into blocks and sections. The first block
 * gives the title and introduction, and each section adds a heading with optional body text. Only
 * the text scrolls, and a fixed button row below either opens the public page or closes the
 * dialog.
 */
package de.ixmedor.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The privacy text: the preamble (blocks[0], its "# " line as the title), then each section with
 * its heading. The buttons open the public version in the browser or close the dialog.
 */
@Composable
internal fun PrivacyPolicyDialogContent(
    close: () -> Unit,
    blocks: List<String>,
    sections: List<PrivacySection>,
    context: Context,
) {
    // A missing first block gives an empty preamble, so the fallback title is used and no intro
    // appears.
    val preamble = blocks.firstOrNull().orEmpty().lines()
    // Only the first line starting with "# " becomes the title; for example, "# Hilfe\nText" gives
    // the title "Hilfe" and the intro "Text".
    val title = preamble.firstOrNull { it.startsWith("# ") }?.removePrefix("# ")?.trim() ?: "Datenschutz & Hilfe"
    // Every "# " line is left out of the intro, not only the one used as the title.
    val intro = preamble.filterNot { it.startsWith("# ") }.joinToString("\n").trim()
    Column(Modifier.padding(22.dp)) {
        // weight with fill = false lets the text take only the height it needs but never push the
        // buttons out of the dialog; only this column scrolls.
        Column(
            Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            if (intro.isNotEmpty()) Text(intro, style = MaterialTheme.typography.bodyMedium)
            sections.forEach { section ->
                Text(section.heading, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // A section with an empty body shows just its heading.
                if (section.body.isNotEmpty()) Text(section.body, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = {
                try {
                    // startActivity throws when no app can open the link; the catch shows a toast
                    // instead of crashing.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PUBLIC_PRIVACY_URL)))
                } catch (_: Exception) {
                    Toast.makeText(context, "Die Datenschutzseite konnte nicht geöffnet werden.", Toast.LENGTH_LONG).show()
                }
            }) { Text("Online ansehen") }
            // Closing only calls the caller's close; the dialog keeps no state of its own to
            // reset.
            TextButton(onClick = close) { Text("Schließen") }
        }
    }
}

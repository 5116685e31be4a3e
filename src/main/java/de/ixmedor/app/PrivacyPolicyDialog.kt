/*
 * Shows the privacy policy from a bundled markdown asset in a nearly full-screen dialog. The asset
 * is read once per context and split into heading blocks, which are turned into titled sections
 * and handed to the content composable.
 */
package de.ixmedor.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.text.Charsets

internal const val PUBLIC_PRIVACY_URL = "https://privacy-host.example/datenschutz/"

@Composable
fun PrivacyPolicyDialog(close: () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, so recomposition does not reread the asset; use closes the reader after
    // the full read.
    val markdown = remember(context) {
        context.assets.open("datenschutz.md").bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
    // Each "## " heading starts a section; the text before the first heading is not a section
    val blocks = remember(markdown) { markdown.trim().split(Regex("(?m)^## ")) }
    val sections = remember(blocks) {
        // The first line of a block is the title and the rest is the body, so "A\nB" gives title
        // "A" and body "B". A block with no newline gets an empty body.
        blocks.drop(1).map { block ->
            PrivacySection(block.substringBefore('\n').trim(), block.substringAfter('\n', "").trim())
        }
    }
    // Turning off the platform default width lets the surface take 94% of the screen width.
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            Modifier.fillMaxWidth(.94f).fillMaxHeight(.88f),
            RoundedCornerShape(24.dp),
            MaterialTheme.colorScheme.surface
        ) { PrivacyPolicyDialogContent(close, blocks, sections, context) }
    }
}

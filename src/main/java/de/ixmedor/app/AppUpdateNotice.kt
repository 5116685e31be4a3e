/*
 * Shows a dialog offering a newer app release, based on the result of an update check.
 * AppUpdateNotice creates an AppUpdateClient for the context, runs its check once in a
 * LaunchedEffect and keeps the returned AppRelease in Compose state; a null result renders
 * nothing. The visible flag only controls display, so the check still runs while the dialog is
 * hidden. Dismissing, tapping "Später" and successfully opening the download all go through one
 * close lambda, which passes the release to defer and clears the state.
 */
package de.ixmedor.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun AppUpdateNotice(context: Context, visible: Boolean) {
    // Keyed on context, so a new client is built only when the context changes, and that restarts
    // the LaunchedEffect below.
    val client = remember(context) { AppUpdateClient(context) }
    var release by remember { mutableStateOf<AppRelease?>(null) }
    LaunchedEffect(client) {
        release = client.check()
    }
    // Until check returns a non-null release, the composable emits nothing.
    val current = release ?: return
    if (!visible) return
    // Clearing release makes the next recomposition return early at the null check, which removes
    // the dialog.
    val close = { client.defer(current); release = null }

    // Turning off the platform width lets the Surface set its own width: 94% of the window up to
    // 520dp. A 400dp window gives 376dp, and an 800dp window is capped at 520dp.
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier
                .widthIn(max = 520.dp)
                .fillMaxWidth(0.94f)
                .heightIn(max = 640.dp),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            // Scrolling keeps content reachable when it exceeds the 640dp height cap.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(0xFFF018A5),
                                    Color(0xFF9164F0),
                                    Color(0xFF29B8F6),
                                ),
                            ),
                        ),
                )
                Text("Neue Version verfügbar", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(
                    "Revision ${current.versionName}",
                    color = MaterialTheme.colorScheme.secondary,
                    fontWeight = FontWeight.SemiBold,
                )
                Button(
                    onClick = {
                        try {
                            // close runs only if startActivity does not throw. If no app can open
                            // the URL, the release is not deferred and the dialog stays open
                            // behind the toast.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(current.downloadUrl)))
                            close()
                        } catch (_: Exception) {
                            Toast.makeText(context, "Der Download konnte nicht geöffnet werden.", Toast.LENGTH_LONG).show()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Installationsdatei herunterladen") }
                TextButton(onClick = close, modifier = Modifier.fillMaxWidth()) { Text("Später") }
            }
        }
    }
}

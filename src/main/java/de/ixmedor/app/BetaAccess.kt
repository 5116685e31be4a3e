/*
 * Shows a full-screen dark gate that asks for a beta activation code and renders one of several
 * layouts chosen by the BetaAccessState passed in. The screen never changes that state itself: the
 * caller owns it and reacts to the submit and retry callbacks. The typed code and the
 * privacy-dialog flag are the only local state, and the dialog is drawn on top of whatever layout
 * the state selects.
 */
package de.ixmedor.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private const val BETA_SERVICE = "https://beta-access.example"

@Composable
internal fun BetaAccessScreen(
    state: BetaAccessState,
    hasCode: Boolean,
    submit: (String) -> Unit,
    retry: () -> Unit,
) {
    // rememberSaveable keeps the typed code across configuration changes, while showPrivacy uses
    // plain remember and so resets to closed when the activity is recreated.
    var code by rememberSaveable { mutableStateOf("") }
    var showPrivacy by remember { mutableStateOf(false) }
    MaterialTheme(
        colorScheme = darkColorScheme(primary = Color(0xFFFFD54A), background = Color(0xFF0D0F14)),
    ) {
        Box(
            Modifier.fillMaxSize().background(Color(0xFF0D0F14)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.fillMaxWidth().widthIn(max = 440.dp).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Card Case", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
                Text("Betatest-Freigabe", style = MaterialTheme.typography.titleMedium)

                // Checking shows only a spinner, and Allowed adds nothing below the header. Every
                // other state, including EnterCode and Unavailable, falls to the else branch and
                // shows the entry form.
                when (state) {
                    BetaAccessState.Checking -> {
                        CircularProgressIndicator()
                        Text("Freigabe wird geprüft …")
                    }
                    BetaAccessState.Allowed -> Unit
                    else -> {
                        Text("Gib deinen persönlichen Aktivierungscode ein. Er gilt für eine App-Installation.")
                        OutlinedTextField(
                            value = code,
                            onValueChange = { code = it.take(128) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Aktivierungscode") },
                            singleLine = true,
                        )
                        // An EnterCode message may be null, in which case no error line appears;
                        // an Unavailable message is always shown.
                        when (state) {
                            is BetaAccessState.EnterCode -> state.message?.let {
                                Text(it, color = Color(0xFFFF9DA8))
                            }
                            is BetaAccessState.Unavailable -> Text(state.message, color = Color(0xFFFF9DA8))
                            else -> Unit
                        }
                        // The button stays disabled until the code has a non-whitespace character,
                        // and submit receives the text exactly as typed, without trimming.
                        Button(onClick = { submit(code) }, enabled = code.isNotBlank()) { Text("Freischalten") }
                        // The retry action is offered only when the caller reports that a code is
                        // already stored.
                        if (hasCode) TextButton(onClick = retry) { Text("Erneut prüfen") }
                        Text(
                            "Noch keinen Code? Kontakt: support@beta-access.example",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = { showPrivacy = true }) { Text("Datenschutz & Hilfe") }
            }
        }
        // The dialog sits outside the Box so it covers the whole screen. Its lambda clears the
        // flag, which removes the dialog on the next recomposition.
        if (showPrivacy) PrivacyPolicyDialog { showPrivacy = false }
    }
}

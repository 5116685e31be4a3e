/*
 * Renders the body of a beta-feedback dialog from state the caller owns. Two text fields edit the
 * name and message. Each effective edit clears the error, and once a send has been tried, it also
 * draws a fresh idempotency key, so changed text is not treated as a retry of the earlier request.
 * The send button sets the sending and attempted flags, then launches submitBetaFeedback on the
 * given scope with callbacks that set sent, the error text, or sending back to false. While
 * sending, inputs and the close button are disabled; once sent, the form gives way to a thank-you
 * line.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Every piece of dialog state arrives as a MutableState held by the caller and is read and written
 * here directly, so the caller decides how long it lives and when it resets.
 */
@Composable
internal fun BetaFeedbackDialogContent(
    name: MutableState<String>,
    message: MutableState<String>,
    sent: MutableState<Boolean>,
    sending: MutableState<Boolean>,
    sendError: MutableState<String?>,
    sendAttempted: MutableState<Boolean>,
    idempotencyKey: MutableState<String>,
    appVersion: String,
    scope: CoroutineScope,
    send: SendBetaFeedback,
    onClose: () -> Unit
) {
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(
            "Beta-Feedback",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        // Once sent is true, the fields, error and send button are gone and only the close button
        // remains.
        if (sent.value) {
            Text(
                "Danke! Dein Feedback wurde im geschützten Posteingang gespeichert.",
                color = VaultGreen
            )
        } else {
            // Input is cut to 80 characters, and the comparison with the current value makes an
            // edit that changes nothing after cutting a no-op. For example, typing an 81st
            // character leaves the key, flags and error untouched.
            OutlinedTextField(
                name.value,
                onValueChange = {
                    val clean = it.take(80)
                    if (clean != name.value) {
                        // An edit after a send attempt is a new request
                        if (sendAttempted.value) {
                            idempotencyKey.value = UUID.randomUUID().toString()
                        }
                        sendAttempted.value = false
                        sendError.value = null
                        name.value = clean
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !sending.value,
                singleLine = true,
                label = { Text("Anzeigename (optional)") }
            )
            // Same rules as the name field with a 1600-character limit: pasting 2000 characters
            // keeps the first 1600.
            OutlinedTextField(
                message.value,
                onValueChange = {
                    val clean = it.take(1600)
                    if (clean != message.value) {
                        // A key is replaced only after an attempt, so edits before the first send
                        // keep the key the caller supplied.
                        if (sendAttempted.value) {
                            idempotencyKey.value = UUID.randomUUID().toString()
                        }
                        sendAttempted.value = false
                        sendError.value = null
                        message.value = clean
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !sending.value,
                label = { Text("Nachricht") },
                supportingText = { BetaFeedbackMessageSupportingText(message.value) },
                maxLines = 9,
                minLines = 5
            )
            Text(
                "Beim Senden gehen deine Nachricht, dein freiwilliger Name und die App-Version an Card Case. Die Beta-Freigabe ordnet das Feedback deiner Testkennung zu. Deine Sammlung und Wunschliste werden nicht mitgesendet.",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFFB5B9C5)
            )
            // Shown only while unsent. It is cleared by any effective edit and at the start of
            // each new send.
            sendError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Closing is blocked during a send, so the dialog cannot be dismissed while a request
            // is in flight.
            TextButton(onClick = onClose, enabled = !sending.value) {
                BetaFeedbackCloseLabel(sent.value)
            }
            if (!sent.value) {
                // Sending is set before launch, so the button recomposes disabled and further taps
                // do not start a second send.
                Button(
                    enabled = message.value.isNotBlank() && !sending.value,
                    onClick = {
                        sendError.value = null
                        sendAttempted.value = true
                        sending.value = true
                        scope.launch {
                            // The key and texts are read when the coroutine runs; the fields are
                            // disabled by then, so they match what was on screen.
                            submitBetaFeedback(
                                send,
                                appVersion,
                                idempotencyKey.value,
                                name.value,
                                message.value,
                                onSent = { sent.value = true },
                                onError = { sendError.value = it },
                                onFinished = { sending.value = false }
                            )
                        }
                    }
                ) {
                    // The spinner sits beside the label only while a send is in progress.
                    if (sending.value) {
                        CircularProgressIndicator(
                            Modifier.size(18.dp),
                            strokeWidth = 2.dp
                        )
                    }
                    Text("Feedback senden")
                }
            }
        }
    }
}

package de.ixmedor.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.util.UUID

/** Sends one feedback message: id (idempotency key), name, message, app version. */
internal typealias SendBetaFeedback =
    suspend (id: String, name: String, message: String, appVersion: String) -> FeedbackSendResult

/**
 * Sends the form through send and reports the result; onFinished runs in every case, also when
 * sending throws.
 */
internal suspend fun submitBetaFeedback(
    send: SendBetaFeedback,
    appVersion: String,
    id: String,
    name: String,
    message: String,
    onSent: () -> Unit,
    onError: (String) -> Unit,
    onFinished: () -> Unit,
) {
    try {
        when (val result = send(id, name, message, appVersion)) {
            FeedbackSendResult.Stored -> onSent()
            is FeedbackSendResult.Error -> onError(result.message)
        }
    } finally {
        onFinished()
    }
}

@Composable
internal fun BetaFeedbackCloseLabel(sent: Boolean) {
    Text(if (sent) "Schließen" else "Abbrechen")
}

@Composable
internal fun BetaFeedbackMessageSupportingText(message: String) {
    Text("${message.length}/1600")
}

/**
 * The feedback form in a dialog, sending through the beta service with the stored activation.
 * Its fields live as long as the dialog; a new opening starts with an empty form and a new
 * idempotency key.
 */
@Composable
internal fun BetaFeedbackDialog(context: Context, appVersion: String, onClose: () -> Unit) {
    val client = remember(context) { BetaAccessClient(context) }
    val name = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val sent = remember { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    val sendError = remember { mutableStateOf<String?>(null) }
    val sendAttempted = remember { mutableStateOf(false) }
    val idempotencyKey = remember { mutableStateOf(UUID.randomUUID().toString()) }
    val scope = rememberCoroutineScope()
    // A dismiss by back or outside tap is ignored while sending, like the close button.
    val close = { if (!sending.value) onClose() }
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            Modifier.fillMaxWidth(.94f),
            RoundedCornerShape(24.dp),
            MaterialTheme.colorScheme.surface
        ) {
            BetaFeedbackDialogContent(
                name, message, sent, sending, sendError, sendAttempted, idempotencyKey,
                appVersion, scope, client::sendFeedback, close
            )
        }
    }
}

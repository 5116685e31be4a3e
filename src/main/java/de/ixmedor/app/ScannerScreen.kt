/*
 * Composes the scanner tab. It checks for the camera permission and asks for it, and once the
 * permission is granted it binds a CameraX preview and text analysis through CameraBindTask. The
 * composable itself only reads the remembered result states (results, candidates, selected card,
 * frame) that it hands to that task, and shows from them a status line, up to three read lines and
 * a tappable result list. A DisposableEffect keyed on the preview view and lifecycle owner creates
 * the recognizer, executor and provider listener, and returns CameraTextReaderDisposer as its
 * dispose step.
 */
package de.ixmedor.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Camera scanner: reads name and collector number of the card in front of the camera and lists
 * the matching catalogue cards; tapping one opens it. Without the camera permission it asks for
 * it, and it scans only once the catalogue is loaded.
 */
@Composable
fun ScannerScreen(cards: List<CardItem>, loadDetails: (List<CardItem>) -> Unit, openCard: (CardItem) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The permission is read only on first composition. Any later change reaches this state only
    // through the launcher callback below.
    val cameraAllowed = remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        )
    }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        cameraAllowed.value = it
    }
    // A LaunchedEffect keyed on Unit runs once each time the screen enters composition, so the
    // system prompt appears on its own only once. After a denial, the button in the else branch
    // asks again.
    LaunchedEffect(Unit) {
        if (!cameraAllowed.value) permissionLauncher.launch(Manifest.permission.CAMERA)
    }
    // The matcher indexes the whole catalogue, so it is built lazily on the analysis thread.
    val matcherState = rememberUpdatedState(remember(cards) { lazy { CardScannerMatcher(cards) } })
    // This wrapper, like matcherState above it, lets the long-lived camera task read the newest
    // value without the effect being restarted. Scanning counts as on only while the catalogue has
    // cards, and each new cards list gets a fresh lazy matcher.
    val scanningState = rememberUpdatedState(cards.isNotEmpty())
    val visualMatcher = remember { CardVisualMatcher(context) }
    // The effect is keyed on the remembered matcher, so it runs once, and
    // CardVisualMatcherDisposer is its dispose step when the screen leaves composition.
    DisposableEffect(visualMatcher) { CardVisualMatcherDisposer(visualMatcher) }
    // These four states are handed to CameraBindTask and read below. frameState starts as a
    // default ScannerFrameResult.
    val resultsState = remember { mutableStateOf(emptyList<CardItem>()) }
    val candidatesState = remember { mutableStateOf(emptyList<CardItem>()) }
    val selectedState = remember { mutableStateOf<CardItem?>(null) }
    val frameState = remember { mutableStateOf(ScannerFrameResult()) }
    // The candidates' details are loaded so their images are there for the list and the visual
    // matcher.
    LaunchedEffect(candidatesState.value) { loadDetails(candidatesState.value) }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Scanner", fontWeight = FontWeight.Bold, fontSize = 24.sp)
        if (cameraAllowed.value) {
            // The view is remembered so the AndroidView factory returns the same instance and the
            // DisposableEffect key stays stable. A new view would tear down and rebind the camera.
            val previewView = remember { PreviewView(context) }
            // It is passed to both the bind task and the disposer, so that whatever provider the
            // task binds, the disposer can reach it.
            val boundProviderState = remember { mutableStateOf<ProcessCameraProvider?>(null) }
            AndroidView(
                factory = { previewView },
                modifier = Modifier.fillMaxWidth().aspectRatio(1f).padding(vertical = 12.dp),
            )
            // When the preview view or lifecycle owner changes, this effect is disposed and a new
            // binding with a new recognizer and executor is set up.
            DisposableEffect(previewView, lifecycleOwner) {
                // One flag per binding, shared by the bind task and the disposer.
                val stopped = AtomicBoolean(false)
                val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                // A single thread means frames are analysed one after another, off the main
                // thread.
                val analysisExecutor = Executors.newSingleThreadExecutor()
                val mainExecutor = ContextCompat.getMainExecutor(context)
                val providerFuture = ProcessCameraProvider.getInstance(context)
                // The task runs on the main executor once the provider future completes. The new
                // AtomicLong(0L) and AtomicBoolean(false) belong to this binding alone and are
                // dropped with it.
                providerFuture.addListener(
                    CameraBindTask(
                        stopped, providerFuture, previewView, analysisExecutor, lifecycleOwner, scanningState,
                        AtomicLong(0L), AtomicBoolean(false), recognizer, mainExecutor, resultsState,
                        candidatesState, selectedState, boundProviderState, matcherState, visualMatcher, frameState
                    ),
                    mainExecutor
                )
                // The last expression is the effect's dispose result, which runs when the keys
                // change or the screen leaves composition.
                CameraTextReaderDisposer(stopped, recognizer, analysisExecutor, boundProviderState)
            }
        } else {
            Text(
                "Der Scanner braucht die Kamera, um Name und Nummer der Karte zu lesen.",
                color = secondaryTextColor(),
                modifier = Modifier.padding(vertical = 12.dp),
            )
            Button(onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) }) {
                Text("Kamera erlauben")
            }
        }
        // The status text follows a fixed priority: a frame error first, then the loading notice,
        // then the detected card, then the hint. For example, a frame error shows even while the
        // catalogue is still empty. For a detected card, the read reference is preferred over the
        // set label.
        val frame = frameState.value
        val selected = selectedState.value
        Text(
            when {
                frame.error != null -> frame.error
                cards.isEmpty() -> "Katalog wird geladen …"
                selected != null -> "Erkannt: ${cardDisplayName(selected)} (${frame.detectedReference ?: cardSetLabel(selected)})"
                else -> "Halte eine Karte mit Name und Nummer vor die Kamera."
            },
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp),
        )
        // Each read line passes through ocrDisplayLine and blank results are dropped. Only the
        // first three are kept, joined with " · ", and the whole line is left out when none
        // remain.
        frame.text.lineSequence().map(::ocrDisplayLine).filter(String::isNotBlank).take(3).toList()
            .takeIf { it.isNotEmpty() }
            ?.let { lines -> Text("Gelesen: " + lines.joinToString(" · "), color = secondaryTextColor(), fontSize = 13.sp) }
        val results = resultsState.value
        // The row content is built from the current results on each composition. Row keys are card
        // ids, so rows keep their identity when the result order changes.
        val resultContent = ScannerResultsItemContent(results, openCard)
        LazyColumn(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            items(
                results.size,
                ScannerResultsItemKey(CardItem::id, results),
                ScannerResultsItemContentType(ScannerResultsNullContentType, results),
            ) { index -> resultContent(this, index) }
        }
    }
}

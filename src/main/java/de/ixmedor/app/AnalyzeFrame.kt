package de.ixmedor.app

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognizer
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * At most one frame is read within this many milliseconds.
 */
private const val FRAME_INTERVAL_MS = 700L

/**
 * Reads one camera frame: the text recogniser reads it, CardScannerMatcher turns the text into
 * candidates and CardVisualMatcher reorders them by the picture. Frames are dropped while scanning
 * is off, within the interval after the last read and while a read is still running (busy).
 * A frame that yields cards replaces the candidates, results and selection; one without keeps
 * them, so the list does not flicker while the card moves. Nothing is published after the
 * scanner was torn down.
 */
internal fun analyzeFrame(
    resultsState: MutableState<List<CardItem>>,
    lastAnalysisTime: AtomicLong,
    busy: AtomicBoolean,
    recognizer: TextRecognizer,
    mainExecutor: Executor,
    stopped: AtomicBoolean,
    analysisExecutor: ExecutorService,
    candidatesState: MutableState<List<CardItem>>,
    selectedState: MutableState<CardItem?>,
    scanningState: State<Boolean>,
    matcherState: State<Lazy<CardScannerMatcher>>,
    visualMatcher: CardVisualMatcher,
    frameState: MutableState<ScannerFrameResult>,
    imageProxy: ImageProxy,
) {
    val now = SystemClock.elapsedRealtime()
    if (
        stopped.get() || !scanningState.value ||
        now - lastAnalysisTime.get() < FRAME_INTERVAL_MS || !busy.compareAndSet(false, true)
    ) {
        imageProxy.close()
        return
    }
    lastAnalysisTime.set(now)
    // The frame is copied upright and the proxy closed at once, so the camera keeps delivering
    // while the text is read; those frames are dropped by busy.
    val frame = imageProxy.use(::uprightBitmap)
    recognizer.process(InputImage.fromBitmap(frame, 0)).addOnCompleteListener(mainExecutor) { task ->
        // On the main thread, as the disposer, so the executor is not shut down between the check
        // and the hand-over.
        if (stopped.get()) {
            busy.set(false)
            return@addOnCompleteListener
        }
        val text = if (task.isSuccessful) task.result.text else null
        analysisExecutor.execute {
            val lookup = text?.let { matcherState.value.value.find(it) }
            val result = if (text == null || lookup == null) {
                ScannerFrameResult(error = "Text konnte nicht gelesen werden")
            } else {
                ScannerFrameResult(text, visualMatcher.rank(frame, lookup.cards), lookup.detectedReference)
            }
            frame.recycle()
            mainExecutor.execute {
                if (!stopped.get()) {
                    frameState.value = result
                    if (lookup != null && result.cards.isNotEmpty()) {
                        candidatesState.value = lookup.cards
                        resultsState.value = result.cards
                        // Only a read collector number makes the first card a match; a name alone
                        // leaves the choice to the list.
                        selectedState.value = result.cards.first().takeIf { result.detectedReference != null }
                    }
                }
                busy.set(false)
            }
        }
    }
}

private fun uprightBitmap(imageProxy: ImageProxy): Bitmap {
    val bitmap = imageProxy.toBitmap()
    val rotation = imageProxy.imageInfo.rotationDegrees
    if (rotation == 0) return bitmap
    val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
    val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    if (rotated !== bitmap) bitmap.recycle()
    return rotated
}

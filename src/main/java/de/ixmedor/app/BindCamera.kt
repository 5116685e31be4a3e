package de.ixmedor.app

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.text.TextRecognizer
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Binds the back camera's preview and frame analysis to the lifecycle once the provider future has
 * completed. A device without a usable camera leaves its error in frameState.
 */
internal fun bindCamera(
    stopped: AtomicBoolean,
    providerFuture: ListenableFuture<*>,
    previewView: PreviewView,
    analysisExecutor: ExecutorService,
    lifecycleOwner: LifecycleOwner,
    enabledState: State<Boolean>,
    lastAnalysisTime: AtomicLong,
    busy: AtomicBoolean,
    recognizer: TextRecognizer,
    mainExecutor: Executor,
    resultsState: MutableState<List<CardItem>>,
    candidatesState: MutableState<List<CardItem>>,
    selectedState: MutableState<CardItem?>,
    boundProviderState: MutableState<ProcessCameraProvider?>,
    matcherState: State<Lazy<CardScannerMatcher>>,
    visualMatcher: CardVisualMatcher,
    frameState: MutableState<ScannerFrameResult>,
) {
    if (stopped.get()) return
    val provider = try {
        providerFuture.get() as ProcessCameraProvider
    } catch (_: ExecutionException) {
        frameState.value = ScannerFrameResult(error = "Kamera nicht verfügbar")
        return
    }
    boundProviderState.value = provider
    val preview = Preview.Builder().build()
    preview.setSurfaceProvider(previewView.surfaceProvider)
    val analysis = ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build()
    analysis.setAnalyzer(
        analysisExecutor,
        ScannerAnalyzer(
            resultsState, lastAnalysisTime, busy, recognizer, mainExecutor, stopped, analysisExecutor,
            candidatesState, selectedState, enabledState, matcherState, visualMatcher, frameState
        )
    )
    try {
        provider.unbindAll()
        provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
    } catch (_: IllegalArgumentException) {
        // No camera matches the back-camera selector.
        frameState.value = ScannerFrameResult(error = "Kamera nicht verfügbar")
    }
}

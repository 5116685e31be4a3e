/*
 * Wraps a call to bindCamera as a Runnable that needs no arguments. Every constructor value is
 * held unchanged and passed to bindCamera when run is called, so the task adds no logic of its
 * own.
 */
package de.ixmedor.app

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.text.TextRecognizer
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The atomics and Compose state holders are kept as references, not copies, so bindCamera reads
 * and writes the same instances the caller passed in.
 */
internal class CameraBindTask(
    private val stopped: AtomicBoolean,
    private val providerFuture: ListenableFuture<*>,
    private val previewView: PreviewView,
    private val analysisExecutor: ExecutorService,
    private val lifecycleOwner: LifecycleOwner,
    private val enabledState: State<Boolean>,
    private val lastAnalysisTime: AtomicLong,
    private val busy: AtomicBoolean,
    private val recognizer: TextRecognizer,
    private val mainExecutor: Executor,
    private val resultsState: MutableState<List<CardItem>>,
    private val candidatesState: MutableState<List<CardItem>>,
    private val selectedState: MutableState<CardItem?>,
    private val boundProviderState: MutableState<ProcessCameraProvider?>,
    private val matcherState: State<Lazy<CardScannerMatcher>>,
    private val visualMatcher: CardVisualMatcher,
    private val frameState: MutableState<ScannerFrameResult>
) : Runnable {
    /**
     * Each call to run calls bindCamera again with the same arguments. The argument order must
     * match bindCamera's parameters: stopped and busy share a type, as do resultsState and
     * candidatesState, so a swap would still compile.
     */
    override fun run() = bindCamera(
        stopped, providerFuture, previewView, analysisExecutor, lifecycleOwner, enabledState,
        lastAnalysisTime, busy, recognizer, mainExecutor, resultsState, candidatesState,
        selectedState, boundProviderState, matcherState, visualMatcher, frameState
    )
}

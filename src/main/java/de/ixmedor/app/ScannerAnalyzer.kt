/*
 * Adapts CameraX image analysis to analyzeFrame. Each frame that CameraX hands to analyze is
 * passed on to that function together with the scanner's shared atomics, recognizer, executors,
 * matchers and Compose states. The class never closes the ImageProxy itself, so that step is left
 * to analyzeFrame, and CameraX holds back further frames until the proxy is closed.
 */
package de.ixmedor.app

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.mlkit.vision.text.TextRecognizer
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * scanningState is only a State, so this class can read scanning status but cannot change it.
 */
internal class ScannerAnalyzer(
    private val resultsState: MutableState<List<CardItem>>,
    private val lastAnalysisTime: AtomicLong,
    private val busy: AtomicBoolean,
    private val recognizer: TextRecognizer,
    private val mainExecutor: Executor,
    private val stopped: AtomicBoolean,
    private val analysisExecutor: ExecutorService,
    private val candidatesState: MutableState<List<CardItem>>,
    private val selectedState: MutableState<CardItem?>,
    private val scanningState: State<Boolean>,
    private val matcherState: State<Lazy<CardScannerMatcher>>,
    private val visualMatcher: CardVisualMatcher,
    private val frameState: MutableState<ScannerFrameResult>
) : ImageAnalysis.Analyzer {
    /**
     * The argument order must match analyzeFrame, with the image last. The several arguments that
     * share a type would still compile if swapped.
     */
    override fun analyze(imageProxy: ImageProxy) = analyzeFrame(
        resultsState, lastAnalysisTime, busy, recognizer, mainExecutor, stopped, analysisExecutor,
        candidatesState, selectedState, scanningState, matcherState, visualMatcher, frameState, imageProxy
    )
}

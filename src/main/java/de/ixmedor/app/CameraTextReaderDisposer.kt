/*
 * Tears down the camera text-reading setup when a Compose disposable effect ends.
 */
package de.ixmedor.app

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.google.mlkit.vision.text.TextRecognizer
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class CameraTextReaderDisposer(
    private val stopped: AtomicBoolean,
    private val recognizer: TextRecognizer,
    private val analysisExecutor: ExecutorService,
    private val boundProviderState: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        // The stop flag is set before anything is released, so code that checks it can stop before
        // the resources below go away.
        stopped.set(true)
        // A null value means no provider was stored, so unbinding is skipped.
        boundProviderState.value?.unbindAll()
        recognizer.close()
        // shutdown lets tasks already queued finish and refuses new ones.
        analysisExecutor.shutdown()
    }
}

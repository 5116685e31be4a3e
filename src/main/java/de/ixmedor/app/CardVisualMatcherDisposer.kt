/*
 * Closes the visual matcher when the owning Compose disposable effect ends.
 */
package de.ixmedor.app

import androidx.compose.runtime.DisposableEffectResult

class CardVisualMatcherDisposer(private val visualMatcher: CardVisualMatcher) : DisposableEffectResult {
    override fun dispose() {
        visualMatcher.close()
    }
}

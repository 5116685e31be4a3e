package de.ixmedor.app

import androidx.compose.runtime.MutableState

/**
 * Adapts change to a (String, Int) callback by binding the owned map and both
 * pending-copy id states.
 */
private class CardCaseAppChange10(
    private val owned: MutableState<Map<String, Int>>,
    private val pendingCopyAdditionId: MutableState<String?>,
    private val pendingCopyRemovalId: MutableState<String?>,
) : (
    String,
    Int
) -> Unit {
    /**
     * The two call arguments are passed after the bound states, in order.
     */
    override fun invoke(cardId: String, delta: Int) = change(owned, pendingCopyAdditionId, pendingCopyRemovalId, cardId, delta)
}

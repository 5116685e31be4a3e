package de.ixmedor.app

import androidx.compose.runtime.MutableState

private class Change(
    private val owned: MutableState<Map<String, Int>>,
    private val pendingCopyAdditionId: MutableState<String?>,
    private val pendingCopyRemovalId: MutableState<String?>
) : (String, Int) -> Unit {
    /**
     * delta is a signed copy count change; pending addition and removal ids accompany it.
     */
    override fun invoke(cardId: String, delta: Int) {
        cardCaseAppChange(owned, pendingCopyAdditionId, pendingCopyRemovalId, cardId, delta)
    }
}

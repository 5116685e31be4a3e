package de.ixmedor.app

import androidx.compose.runtime.MutableState

/**
 * A + opens the copy picker for the card and a − the removal dialog; a card without copies has
 * nothing to remove. The counts themselves change only in addCopy and removeCopy.
 */
internal fun change(
    owned: MutableState<Map<String, Int>>,
    pendingCopyAdditionId: MutableState<String?>,
    pendingCopyRemovalId: MutableState<String?>,
    cardId: String,
    delta: Int,
) {
    if (delta > 0) {
        pendingCopyAdditionId.value = cardId
    } else if (delta < 0 && (owned.value[cardId] ?: 0) > 0) {
        pendingCopyRemovalId.value = cardId
    }
}

private class Change(
    private val owned: MutableState<Map<String, Int>>,
    private val pendingCopyAdditionId: MutableState<String?>,
    private val pendingCopyRemovalId: MutableState<String?>
) : (String, Int) -> Unit {
    /**
     * delta is a signed copy count change; pending addition and removal ids accompany it.
     */
    override fun invoke(cardId: String, delta: Int) {
        change(owned, pendingCopyAdditionId, pendingCopyRemovalId, cardId, delta)
    }
}

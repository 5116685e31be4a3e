package de.ixmedor.app

import androidx.compose.runtime.MutableState

/**
 * Asks to confirm deleting this custom set by putting it into pendingDelete.
 */
internal class DeleteSetAction(
    private val set: CustomCardSet,
    private val pendingDelete: MutableState<CustomCardSet?>
) : () -> Unit {
    /**
     * This only records which set is awaiting confirmation. Nothing is deleted here.
     */
    override fun invoke() {
        pendingDelete.value = set
    }
}

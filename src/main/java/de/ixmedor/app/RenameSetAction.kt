package de.ixmedor.app

import androidx.compose.runtime.MutableState

/**
 * Asks for a new name of this custom set by putting it into pendingRename.
 */
internal class RenameSetAction(
    private val set: CustomCardSet,
    private val pendingRename: MutableState<CustomCardSet?>
) : () -> Unit {
    override fun invoke() {
        // A non-null value makes SetsScreen show its rename dialog for this set.
        pendingRename.value = set
    }
}

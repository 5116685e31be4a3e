package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Function object; the argument order is setId, newName, newCode, matching
 * updateCustomSet.
 */
private class RenameCustomSet(
    private val customSetStore: CustomSetStore,
    private val context: Context,
    private val customSets: MutableState<List<CustomCardSet>>
) : (String, String, String) -> Unit {
    override fun invoke(setId: String, newName: String, newCode: String) {
        updateCustomSet(customSetStore, context, customSets, setId, newName, newCode)
    }
}

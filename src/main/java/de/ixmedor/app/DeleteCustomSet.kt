/*
 * Wraps deleteCustomSet as a one-argument function object, binding the store, context and the
 * set-list, selection and query states, so callers supply only a set id.
 */
package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState

private class DeleteCustomSet(
    private val customSetStore: CustomSetStore,
    private val context: Context,
    private val customSets: MutableState<List<CustomCardSet>>,
    private val selectedSetId: MutableState<String?>,
    private val query: MutableState<String>
) : (String) -> Unit {
    override fun invoke(setId: String) {
        deleteCustomSet(customSetStore, context, customSets, selectedSetId, query, setId)
    }
}

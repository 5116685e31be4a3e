package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Adapter turning set creation into a (name, code) -> Unit callback, bundling the store, context
 * and the states it updates.
 */
internal class CreateCustomSetFunction(
    private val customSetStore: CustomSetStore,
    private val context: Context,
    private val customSetsState: MutableState<List<CustomCardSet>>,
    private val showCreateCustomSetState: MutableState<Boolean>,
) : Function2<String, String, Unit> {
    override fun invoke(name: String, code: String) {
        createCustomSet(
            customSetStore = customSetStore,
            context = context,
            customSetsState = customSetsState,
            showCreateCustomSetState = showCreateCustomSetState,
            name = name,
            code = code,
        )
    }
}

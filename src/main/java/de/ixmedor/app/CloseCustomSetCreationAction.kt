/*
 * Packages closing the custom-set dialog as a no-argument callback that hands its four held states
 * to closeCreateCustomSet each time it is invoked.
 */
package de.ixmedor.app

import androidx.compose.runtime.MutableState

/**
 * Because it implements Function0<Unit>, it can be passed anywhere a () -> Unit is expected.
 */
internal class CloseCustomSetCreationAction(
    private val showCreateCustomSetState: MutableState<Boolean>,
    private val assigningCardState: MutableState<CardItem?>,
    private val cardsState: MutableState<List<CardItem>>,
    private val selectedState: MutableState<CardItem?>,
) : Function0<Unit> {
    override fun invoke() {
        closeCreateCustomSet(
            showCreateCustomSetState = showCreateCustomSetState,
            assigningCardState = assigningCardState,
            cardsState = cardsState,
            selectedState = selectedState,
        )
    }
}

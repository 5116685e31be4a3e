package de.ixmedor.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun AssignCardButton(
    card: CardItem,
    assigningCardState: MutableState<CardItem?>,
    cardsState: MutableState<List<CardItem>>,
    selectedState: MutableState<CardItem?>,
) {
    // Leaves the set assignment and reopens the card, preferring its current entry in the card list.
    val onClick: () -> Unit = remember(card) {
        {
            assigningCardState.value = null
            // The list entry may have been replaced since assignment started, so it is looked up
            // by id; the captured card is the fallback when absent.
            val current = cardsState.value.firstOrNull { it.id == card.id }
            selectedState.value = current ?: card
        }
    }
    TextButton(onClick = onClick) {
        Text("Cancel")
    }
}

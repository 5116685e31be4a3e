package de.ixmedor.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Creates a custom set, stores it and closes the creation dialog. A card waiting for assignment
 * stays waiting, so its assignment dialog then offers the new set. A blank name is refused with a
 * message and leaves the dialog open.
 */
internal fun createCustomSet(
    customSetStore: CustomSetStore,
    context: Context,
    customSetsState: MutableState<List<CustomCardSet>>,
    showCreateCustomSetState: MutableState<Boolean>,
    name: String,
    code: String,
) {
    runCatching { customSetStore.create(name, code) }
        .onSuccess { created ->
            customSetsState.value = customSetsState.value + created
            customSetStore.save(customSetsState.value)
            showCreateCustomSetState.value = false
        }
        .onFailure { error -> showCustomSetError(context, error) }
}

/** Renames a custom set and gives it a new code; a blank or taken name is refused with a message. */
internal fun updateCustomSet(
    customSetStore: CustomSetStore,
    context: Context,
    customSets: MutableState<List<CustomCardSet>>,
    setId: String,
    name: String,
    code: String,
) {
    runCatching { customSetStore.rename(customSets.value, setId, name, code) }
        .onSuccess { renamed ->
            customSets.value = renamed
            customSetStore.save(renamed)
        }
        .onFailure { error -> showCustomSetError(context, error) }
}

/**
 * Deletes a custom set; the cards stay in the collection. If the set is open in the catalog, the
 * catalog falls back to all cards with an empty search.
 */
internal fun deleteCustomSet(
    customSetStore: CustomSetStore,
    context: Context,
    customSets: MutableState<List<CustomCardSet>>,
    selectedSetId: MutableState<String?>,
    query: MutableState<String>,
    setId: String,
) {
    val removed = customSets.value.firstOrNull { it.id == setId } ?: return
    customSets.value = customSets.value.filterNot { it.id == setId }
    customSetStore.save(customSets.value)
    if (selectedSetId.value == setId) {
        selectedSetId.value = null
        query.value = ""
    }
    Toast.makeText(context, "„${removed.name}“ gelöscht.", Toast.LENGTH_SHORT).show()
}

/**
 * Closes the creation dialog. A card that was waiting for a set goes back to its detail view,
 * preferring its current entry in the card list.
 */
internal fun closeCreateCustomSet(
    showCreateCustomSetState: MutableState<Boolean>,
    assigningCardState: MutableState<CardItem?>,
    cardsState: MutableState<List<CardItem>>,
    selectedState: MutableState<CardItem?>,
) {
    showCreateCustomSetState.value = false
    val card = assigningCardState.value ?: return
    assigningCardState.value = null
    selectedState.value = cardsState.value.firstOrNull { it.id == card.id } ?: card
}

/** Puts the card into the custom set, or takes it out when it is already there, and stores the sets. */
internal fun toggleCardInCustomSet(
    customSetStore: CustomSetStore,
    customSets: MutableState<List<CustomCardSet>>,
    setId: String,
    cardId: String,
) {
    customSets.value = customSetStore.toggleCard(customSets.value, setId, cardId)
    customSetStore.save(customSets.value)
}

/**
 * The cards of a set: a custom set's cards sorted by their set's name, else the cards of an
 * official set or collection.
 */
internal fun cardsForSet(
    customSets: State<List<CustomCardSet>>,
    cards: State<List<CardItem>>,
    setId: String,
): List<CardItem> = cardsForSet(customSets.value, cards.value, setId)

internal fun cardsForSet(customSets: List<CustomCardSet>, cards: List<CardItem>, setId: String): List<CardItem> {
    val customSet = customSets.firstOrNull { it.id == setId }
        ?: return FirstPartnerCollection.cardsForSet(cards, setId)
    val cardIds = customSet.cardIds.toSet()
    return cards.filter { it.id in cardIds }.sortedWith(SetNameComparator<CardItem>())
}

private fun showCustomSetError(context: Context, error: Throwable) {
    Toast.makeText(context, error.message ?: "Das Set konnte nicht gespeichert werden.", Toast.LENGTH_LONG).show()
}

package de.ixmedor.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope

/**
 * Adds one copy of the card; an unspecified copy only raises the count. The card's details are
 * loaded afterwards, so a newly collected card gets its price for the collection value.
 */
internal fun addCopy(
    owned: MutableState<Map<String, Int>>,
    copyCounts: MutableState<Map<String, Map<CardCopy, Int>>>,
    prefs: SharedPreferences,
    cards: MutableState<List<CardItem>>,
    scope: CoroutineScope,
    queuedDetailIds: HashSet<String>,
    repository: CatalogRepository,
    cardId: String,
    copy: CardCopy,
) {
    val copies = copyCounts.value[cardId].orEmpty()
    storeCopies(
        owned, copyCounts, prefs, cardId,
        (owned.value[cardId] ?: 0) + 1,
        copies.plusOne(copy),
    )
    loadDetails(scope, queuedDetailIds, repository, cards, cards.value.filter { it.id == cardId })
}

/** Removes one copy of the card: the chosen one, or one without details for an unspecified copy. */
internal fun removeCopy(
    copyCounts: MutableState<Map<String, Map<CardCopy, Int>>>,
    owned: MutableState<Map<String, Int>>,
    prefs: SharedPreferences,
    cardId: String,
    copy: CardCopy,
) {
    val quantity = owned.value[cardId] ?: 0
    if (quantity <= 0) return
    storeCopies(owned, copyCounts, prefs, cardId, quantity - 1, copyCounts.value[cardId].orEmpty().minusOne(copy))
}

/** Gives one copy other details; the card's count stays. */
internal fun replaceCopy(
    owned: MutableState<Map<String, Int>>,
    copyCounts: MutableState<Map<String, Map<CardCopy, Int>>>,
    prefs: SharedPreferences,
    cardId: String,
    old: CardCopy,
    new: CardCopy,
) {
    val copies = copyCounts.value[cardId].orEmpty().minusOne(old)
    storeCopies(
        owned, copyCounts, prefs, cardId,
        owned.value[cardId] ?: 0,
        copies.plusOne(new),
    )
}

/** An unspecified copy has no bucket of its own: it only counts in the card's quantity. */
private fun Map<CardCopy, Int>.plusOne(copy: CardCopy): Map<CardCopy, Int> =
    if (copy.isUnspecified()) this else this + (copy to (this[copy] ?: 0) + 1)

private fun Map<CardCopy, Int>.minusOne(copy: CardCopy): Map<CardCopy, Int> {
    val count = this[copy] ?: return this
    return if (count > 1) this + (copy to count - 1) else this - copy
}

/**
 * Keeps the card's count as "c_<cardId>" and all copies under CollectionCopyStore.KEY, reconciled
 * against the counts.
 */
private fun storeCopies(
    owned: MutableState<Map<String, Int>>,
    copyCounts: MutableState<Map<String, Map<CardCopy, Int>>>,
    prefs: SharedPreferences,
    cardId: String,
    quantity: Int,
    copies: Map<CardCopy, Int>,
) {
    owned.value = if (quantity > 0) owned.value + (cardId to quantity) else owned.value - cardId
    copyCounts.value = CollectionCopyStore.reconcile(copyCounts.value + (cardId to copies), owned.value)
    prefs.edit {
        if (quantity > 0) putInt("c_$cardId", quantity) else remove("c_$cardId")
        putString(CollectionCopyStore.KEY, CollectionCopyStore.serialize(copyCounts.value))
    }
}

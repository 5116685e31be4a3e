package de.ixmedor.app

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.edit

/**
 * Applies a confirmed import preview and closes it. Merging keeps the current data and lets the
 * file's rows win for the cards, sets and points they name; replacing takes the file's data
 * instead. Parts the file does not carry (no copy, wishlist, custom set or history columns) stay
 * as they are either way.
 */
internal fun applyImportedCollection(
    prefs: SharedPreferences,
    customSetStore: CustomSetStore,
    portfolioHistoryStore: PortfolioHistoryStore,
    context: Context,
    ownedState: MutableState<Map<String, Int>>,
    copyCountsState: MutableState<Map<String, Map<CardCopy, Int>>>,
    wishedState: MutableState<Map<String, Boolean>>,
    customSetsState: MutableState<List<CustomCardSet>>,
    portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
    importPreviewState: MutableState<CollectionImportPreview?>,
    preview: CollectionImportPreview,
    replace: Boolean,
) {
    val owned = (if (replace) emptyMap() else ownedState.value) + preview.quantities
    val copies = CollectionCopyStore.reconcile(
        when {
            !preview.includesConditionBackup -> copyCountsState.value
            replace -> preview.copies
            else -> copyCountsState.value - preview.quantities.keys + preview.copies
        },
        owned,
    )
    val currentWished = wishedState.value.filterValues { it }
    val wished = when {
        !preview.includesWishlistBackup -> currentWished
        replace -> preview.wishedCardIds.associateWith { true }
        else -> currentWished + preview.wishedCardIds.associateWith { true }
    }
    val customSets = when {
        !preview.includesCustomSetBackup -> customSetsState.value
        replace -> preview.customSets
        else -> customSetsState.value.filter { set -> preview.customSets.none { it.id == set.id } } + preview.customSets
    }

    // Counts are kept as "c_<cardId>" and wishes as "w_<cardId>", so all stored entries are
    // rewritten to match the new states.
    prefs.edit {
        prefs.all.keys.filter { it.startsWith("c_") || it.startsWith("w_") }.forEach { remove(it) }
        owned.forEach { (cardId, quantity) -> putInt("c_$cardId", quantity) }
        wished.keys.forEach { putBoolean("w_$it", true) }
        putString(CollectionCopyStore.KEY, CollectionCopyStore.serialize(copies))
    }
    customSetStore.save(customSets)
    if (preview.includesPortfolioHistoryBackup) {
        portfolioHistoryState.value = portfolioHistoryStore.restore(preview.portfolioHistory, replace)
    }
    ownedState.value = owned
    copyCountsState.value = copies
    wishedState.value = wished
    customSetsState.value = customSets
    importPreviewState.value = null
    Toast.makeText(
        context,
        if (replace) "Sammlung ersetzt: ${owned.size} Karten." else "Sammlung zusammengeführt: ${owned.size} Karten.",
        Toast.LENGTH_SHORT,
    ).show()
}

package de.ixmedor.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Shows tab nextTab with setId selected (null for none) and searchQuery as the search text, and
 * remembers the place it leaves so back can return to it. searchText is the search a jump to a
 * card sets; searchQuery defaults to it, or to an empty search. A step to the place already shown
 * is not remembered.
 */
internal fun navigateTo(
    tab: MutableIntState,
    selectedSetId: MutableState<String?>,
    query: MutableState<String>,
    navigationHistory: MutableState<List<NavigationSnapshot>>,
    nextTab: Int,
    setId: String? = null,
    searchText: String? = null,
    searchQuery: String = searchText.orEmpty(),
) {
    val current = NavigationSnapshot(tab.intValue, selectedSetId.value, query.value)
    val next = NavigationSnapshot(nextTab, setId, searchQuery)
    // The whole snapshot is compared. The same tab with another set or search still counts as a
    // step.
    if (next == current) return
    navigationHistory.value = navigationHistory.value + current
    show(tab, selectedSetId, query, next)
}

/** Returns to the place before the last navigateTo; false when there is none. */
internal fun navigateBack(
    tab: MutableIntState,
    selectedSetId: MutableState<String?>,
    query: MutableState<String>,
    navigationHistory: MutableState<List<NavigationSnapshot>>,
): Boolean {
    val previous = navigationHistory.value.lastOrNull() ?: return false
    // Back does not record the place it leaves, so repeated backs walk the history down to empty.
    navigationHistory.value = navigationHistory.value.dropLast(1)
    show(tab, selectedSetId, query, previous)
    return true
}

/**
 * All three states are written together, so set and search return exactly as the snapshot held
 * them.
 */
private fun show(
    tab: MutableIntState,
    selectedSetId: MutableState<String?>,
    query: MutableState<String>,
    snapshot: NavigationSnapshot,
) {
    tab.intValue = snapshot.tab
    selectedSetId.value = snapshot.setId
    query.value = snapshot.query
}

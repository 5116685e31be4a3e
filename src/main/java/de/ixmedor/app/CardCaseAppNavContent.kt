/*
 * Shows NavBar with the current tab and a remembered selection callback. Picking tab 2 first
 * records in onlyCollectedSets whether the switch came from tab 0; only then are both set groups
 * expanded and the list scrolled to the top. Every choice ends in navigateTo, which receives the
 * tab, selected set, query and history states.
 */
package de.ixmedor.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom navigation content. Tab changes go through navigateTo, with extra set-list
 * handling when tab 2 is chosen.
 */
internal class CardCaseAppNavContent(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val tab: MutableIntState,
    private val onlyCollectedSets: MutableState<Boolean>,
    private val officialSetsExpanded: MutableState<Boolean>,
    private val customSetsExpanded: MutableState<Boolean>,
    private val selectedSetId: MutableState<String?>,
    private val query: MutableState<String>,
    private val navigationHistory: MutableState<List<NavigationSnapshot>>,
) : @Composable
() -> Unit {
    @Composable
    override fun invoke() {
        val selectedTab = tab.intValue
        // Keyed only on scope and listState; the lambda reads the state holders when it is called,
        // so it stays current without being rebuilt.
        val onTabSelected = remember(scope, listState) {
            { nextTab: Int ->
                if (nextTab == 2) {
                    // Read before navigateTo changes tab: going from 0 to 2 gives true, from 1 to
                    // 2 gives false.
                    onlyCollectedSets.value = tab.intValue == 0
                    if (onlyCollectedSets.value) {
                        officialSetsExpanded.value = true
                        customSetsExpanded.value = true
                        // scrollToItem suspends, so it is launched in scope, and navigateTo runs
                        // without waiting for it.
                        scope.launch { listState.scrollToItem(0) }
                    }
                }
                navigateTo(tab, selectedSetId, query, navigationHistory, nextTab)
            }
        }
        NavBar(selectedTab, onTabSelected)
    }
}

/*
 * Builds the sets tab as one LazyColumn in a fixed order: filter row, official header, official
 * rows, custom header, custom rows. The official list is the given sets plus a First Partner entry
 * built here, sorted by nested comparators, with cards grouped per set id for the rows. Position
 * restore rebuilds that same key order to find the saved item. Renaming and deleting a custom set
 * go through two pending states that open their dialogs, and openSet records the position before a
 * set is selected.
 */
package de.ixmedor.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * These keys are used both for the LazyColumn items and for the restore key list, so the two must
 * stay the same.
 */
private const val FILTER_KEY = "sets-filter"
private const val OFFICIAL_HEADER_KEY = "sets-official"
private const val CUSTOM_HEADER_KEY = "sets-custom"

/**
 * The sets tab: the only-collected filter, then the official sets (the 30th-anniversary sets as one
 * group) and the custom sets, each section folding. Opening a set saves the list position through
 * savePosition; while restorePosition is set, the saved position is restored once, by savedKey
 * where that item is still listed, else by savedIndex, and onPositionRestored is called.
 */
@Composable
internal fun SetsScreen(
    listState: LazyListState,
    savedIndex: Int,
    savedOffset: Int,
    savedKey: String?,
    restorePosition: Boolean,
    onPositionRestored: () -> Unit,
    savePosition: (Int, Int, String) -> Unit,
    sets: List<SetItem>,
    cards: List<CardItem>,
    owned: Map<String, Int>,
    customSets: List<CustomCardSet>,
    onlyCollected: Boolean,
    onOnlyCollectedChange: (Boolean) -> Unit,
    officialExpanded: Boolean,
    customExpanded: Boolean,
    onToggleOfficial: () -> Unit,
    onToggleCustom: () -> Unit,
    prefetch: (List<CardItem>) -> Unit,
    onCreateCustomSet: () -> Unit,
    onRenameCustomSet: (String, String, String) -> Unit,
    onDeleteCustomSet: (String) -> Unit,
    onOpenSet: (String) -> Unit,
) {
    // A non-null value opens the matching dialog below. Both states are handed to the custom rows'
    // content, and each dialog clears its state on confirm or dismiss.
    val pendingRename = remember { mutableStateOf<CustomCardSet?>(null) }
    val pendingDelete = remember { mutableStateOf<CustomCardSet?>(null) }
    // The First Partner collection is listed beside the official sets once the catalog holds its cards.
    val firstPartnerCards = remember(cards) { FirstPartnerCollection.cardsFrom(cards) }
    // The First Partner entry is added only when the catalog holds its cards and sets does not
    // already list that id, so it never appears twice. Its logoUrl is null, which leaves its
    // logoUrls empty.
    val officialSets = remember(sets, firstPartnerCards) {
        val firstPartner = SetItem(
            FirstPartnerCollection.SET_ID, FirstPartnerCollection.NAME, null, FirstPartnerCollection.RELEASE_DATE,
            firstPartnerCards.size,
        ).takeIf { firstPartnerCards.isNotEmpty() && sets.none { it.id == FirstPartnerCollection.SET_ID } }
        (sets + listOfNotNull(firstPartner))
            .sortedWith(NameThenComparator<SetItem>(ReleaseDateDescendingComparator<SetItem>(BulbasaurFirstComparator<SetItem>())))
    }
    // Adding a pair replaces any group under the First Partner id with the cards from
    // FirstPartnerCollection.cardsFrom.
    val cardsBySet = remember(cards, firstPartnerCards) {
        cards.groupBy(OfficialIds) + (FirstPartnerCollection.SET_ID to firstPartnerCards)
    }
    // Each custom set's cards are looked up by id and recomputed when either the custom sets or
    // the catalog change.
    val customCardsBySet = remember(customSets, cards) {
        customSets.associate { set -> set.id to cardsForSet(customSets, cards, set.id) }
    }
    // The filter keeps the sorted order, so the anchor is the id of the first anniversary set in
    // that order.
    val anniversarySets = officialSets.filter { it.id in CatalogRepository.THIRTY_YEARS_SET_IDS }
    val anniversaryAnchorId = anniversarySets.firstOrNull()?.id.orEmpty()

    // The effect runs when restorePosition or listState changes and acts only while restore is
    // requested. Example: with the official section collapsed and three custom sets, the keys are
    // [filter, official header, custom header, c1, c2, c3], and a saved key of c2 scrolls to index
    // 4. A null key, a deleted set or a collapsed section gives -1, and savedIndex is used.
    LaunchedEffect(restorePosition, listState) {
        if (!restorePosition) return@LaunchedEffect
        val keys = buildList {
            add(FILTER_KEY)
            add(OFFICIAL_HEADER_KEY)
            if (officialExpanded) officialSets.mapTo(this, SetItem::id)
            add(CUSTOM_HEADER_KEY)
            if (customExpanded) customSets.mapTo(this, CustomCardSet::id)
        }
        // The saved offset is applied in both cases.
        listState.scrollToItem(keys.indexOf(savedKey).takeIf { it >= 0 } ?: savedIndex, savedOffset)
        // This is called only after the scroll has finished, telling the caller the one-time
        // restore is done.
        onPositionRestored()
    }

    // The row contents are built on each composition from the current lists and shared states, and
    // called by index from the items blocks below.
    val officialContent = SetsScreenAnniversaryItemContent(
        officialSets, onlyCollected, anniversaryAnchorId, anniversarySets, cardsBySet, owned, prefetch,
        listState, savePosition, onOpenSet,
    )
    val customContent = SetsScreenItemContent(
        customSets, customCardsBySet, owned, prefetch, onlyCollected, listState, savePosition, onOpenSet,
        pendingRename, pendingDelete,
    )
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        // The whole row is the toggle, and the Switch's onCheckedChange is null. That way the row
        // is the only click handler, with the switch role in its semantics.
        item(key = FILTER_KEY) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(value = onlyCollected, role = Role.Switch, onValueChange = onOnlyCollectedChange)
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Nur gesammelte Sets", modifier = Modifier.weight(1f))
                Switch(checked = onlyCollected, onCheckedChange = null)
            }
        }
        item(key = OFFICIAL_HEADER_KEY) {
            SetSectionHeader("Offizielle Sets", officialExpanded, onToggleOfficial)
        }
        // When a section is collapsed its rows are not emitted, which matches the restore key list
        // leaving out their ids.
        if (officialExpanded) {
            items(
                count = officialSets.size,
                key = SetsScreenItemsKeyAt({ (it as SetItem).id }, officialSets),
                contentType = SetsScreenItemsContentTypeAt(SetsScreenItemsNullContentType, officialSets),
                itemContent = { index -> officialContent(this, index) },
            )
        }
        item(key = CUSTOM_HEADER_KEY) {
            // The create button goes into the trailing slot, so tapping it does not fold the
            // section.
            SetSectionHeader("Eigene Sets", customExpanded, onToggleCustom) {
                CreateCustomSetButton(onCreateCustomSet)
            }
        }
        if (customExpanded) {
            items(
                count = customSets.size,
                key = SetsScreenItemsKeyAtAlt({ (it as CustomCardSet).id }, customSets),
                contentType = SetsScreenItemsContentTypeAtAlt(SetsScreenItemsNullContentType, customSets),
                itemContent = { index -> customContent(this, index) },
            )
        }
    }

    // takenNames leaves out the set being renamed, so keeping its own name does not count as a
    // clash. Confirm passes id, name and code on, then closes the dialog.
    pendingRename.value?.let { set ->
        CustomSetNameDialog(
            title = "Set umbenennen",
            confirmLabel = "Speichern",
            initialName = set.name,
            initialCode = set.code,
            takenNames = customSets.filter { it.id != set.id }.map(CustomCardSet::name),
            note = null,
            onConfirm = { name, code ->
                onRenameCustomSet(set.id, name, code)
                pendingRename.value = null
            },
            onDismiss = { pendingRename.value = null },
        )
    }
    // Confirming passes only the set id to onDeleteCustomSet, then closes the dialog.
    pendingDelete.value?.let { set ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            confirmButton = {
                TextButton(onClick = {
                    onDeleteCustomSet(set.id)
                    pendingDelete.value = null
                }) { Text("Löschen") }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete.value = null }) { Text("Abbrechen") }
            },
            title = { Text("Set löschen?") },
            text = { Text("„${set.name}“ wird gelöscht. Die Karten bleiben in deiner Sammlung.") },
        )
    }
}

/** Section title that folds or unfolds its section when tapped; trailing sits outside the tap area. */
@Composable
private fun SetSectionHeader(title: String, expanded: Boolean, onToggle: () -> Unit, trailing: @Composable () -> Unit = {}) {
    // The inner row takes the free width and alone carries the click. trailing sits beside it in
    // the outer row.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = Modifier.weight(1f).clickable(onClick = onToggle),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            Icon(
                if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = if (expanded) "$title einklappen" else "$title ausklappen",
            )
        }
        trailing()
    }
}

/**
 * Saves the list position (first visible index, its offset and its key) and then selects the set.
 */
internal fun openSet(
    listState: LazyListState,
    savePosition: (Int, Int, String) -> Unit,
    select: (String) -> Unit,
    setId: String,
) {
    // This searches the visible items for the one at firstVisibleItemIndex and turns its key into
    // a string, or an empty string when it is not found. If the first visible row is the official
    // set "base1", the saved key is "base1".
    val firstVisibleKey = listState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.index == listState.firstVisibleItemIndex }?.key?.toString().orEmpty()
    savePosition(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset, firstVisibleKey)
    // Selection comes after saving, so the position is recorded before the screen switches to the
    // set.
    select(setId)
}

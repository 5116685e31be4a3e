/*
 * Renders the main content area inside the given padding. It shows one of five screens, chosen by
 * the integer in tabState, and then stacks modal dialogs after it, each driven by its own nullable
 * or boolean state holder. The class keeps no state of its own. Every list, map, flag and launcher
 * comes from the constructor, and every callback it builds reads or writes those holders, mostly
 * by passing them to top-level helpers such as change, enrich, navigateTo and
 * applyImportedCollection. A dialog opens when its holder is set and closes when the holder is
 * cleared, so changing a holder elsewhere opens or closes the matching dialog here. The dialogs
 * are composed in a fixed order inside one Box: card detail, copy picker, copy removal, enlarged
 * image, import preview, custom-set assignment, custom-set creation.
 */
package de.ixmedor.app

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import coil.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every argument is shared with the caller. Writes made here through the MutableState holders are
 * seen by all other readers, and because invoke reads .value and .intValue, a change to any holder
 * it reads makes this content recompose.
 */
internal class CardCaseAppPaddingContent(
    private val context: Context,
    private val revision: String,
    private val accessibilityMode: Boolean,
    private val onAccessibilityModeChanged: (Boolean) -> Unit,
    private val tabletAvailable: Boolean,
    private val tabletModeEnabled: Boolean,
    private val onTabletModeChanged: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val collectedSetsListState: LazyListState,
    private val saveExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val wishlistExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val wishlistImportLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val repository: CatalogRepository,
    private val queuedDetailIds: HashSet<String>,
    private val lowRamDevice: Boolean,
    private val queuedImageUrls: HashSet<String>,
    private val imageLoader: ImageLoader,
    private val saveMissingCardsLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val setsListState: LazyListState,
    private val prefs: SharedPreferences,
    private val customSetStore: CustomSetStore,
    private val tabState: MutableIntState,
    private val cardsState: MutableState<List<CardItem>>,
    private val setsState: MutableState<List<SetItem>>,
    private val customSetsState: MutableState<List<CustomCardSet>>,
    private val ownedState: MutableState<Map<String, Int>>,
    private val syncingState: MutableState<Boolean>,
    private val portfolioPricingState: MutableState<Boolean>,
    private val syncErrorState: MutableState<String?>,
    private val portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
    private val wishedState: MutableState<Map<String, Boolean>>,
    private val selectedSetIdState: MutableState<String?>,
    private val queryState: MutableState<String>,
    private val navigationHistoryState: MutableState<List<NavigationSnapshot>>,
    private val onlyCollectedSetsState: MutableState<Boolean>,
    private val officialSetsExpandedState: MutableState<Boolean>,
    private val customSetsExpandedState: MutableState<Boolean>,
    private val copyCountsState: MutableState<Map<String, Map<CardCopy, Int>>>,
    private val pendingCopyAdditionIdState: MutableState<String?>,
    private val pendingCopyRemovalIdState: MutableState<String?>,
    private val selectedState: MutableState<CardItem?>,
    private val priceUpdateMessageState: MutableState<String?>,
    private val refreshingPriceIdState: MutableState<String?>,
    private val missingSetExportRequestState: MutableState<MissingSetExportRequest?>,
    private val savedSetListIndexState: MutableIntState,
    private val savedSetListOffsetState: MutableIntState,
    private val savedSetListKeyState: MutableState<String?>,
    private val restoreSetListPositionState: MutableState<Boolean>,
    private val showCreateCustomSetState: MutableState<Boolean>,
    private val priceCheckedAtState: MutableState<Map<String, String>>,
    private val assigningCardState: MutableState<CardItem?>,
    private val enlargedImageState: MutableState<CardItem?>,
    private val importPreviewState: MutableState<CollectionImportPreview?>,
    private val portfolioHistoryStore: PortfolioHistoryStore,
) {
    // As an operator, an instance can be called like a function with a PaddingValues, which is the
    // shape of a scaffold content lambda.
    @Composable
    operator fun invoke(padding: PaddingValues) {
      // The padding is applied before fillMaxSize, so the content fills only the space left inside
      // the padding and starts at the top-left.
      Box(
        modifier = Modifier.padding(padding).fillMaxSize(),
        contentAlignment = Alignment.TopStart,
      ) {
        // 0 is the dashboard, 1 the catalog, 2 the sets list and 3 the wishlist. Any other value,
        // including a negative one, falls through to the scanner.
        when (tabState.intValue) {
          // The first two navigation callbacks lead to the catalog (tab 1) and to the
          // collected-sets view of tab 2.
          0 -> Dashboard(
            context,
            cardsState.value,
            setsState.value,
            customSetsState.value,
            ownedState.value,
            syncingState.value,
            portfolioPricingState.value,
            syncErrorState.value,
            portfolioHistoryState.value,
            revision,
            // Wishlist count leaves out cards excluded by the thirty-years selection
            wishedState.value.count { (id, isWished) -> isWished && !ThirtyYearsCardSelection.isExcludedId(id) },
            customSetsState.value.size,
            accessibilityMode,
            onAccessibilityModeChanged,
            tabletAvailable,
            tabletModeEnabled,
            onTabletModeChanged,
            { navigateTo(tabState, selectedSetIdState, queryState, navigationHistoryState, 1) },
            {
              // These flags are written before the tab switch so the Sets screen first composes
              // already filtered to collected sets, with both groups expanded. Unlike the toggles
              // on the Sets screen, these values are not saved to prefs.
              onlyCollectedSetsState.value = true
              officialSetsExpandedState.value = true
              customSetsExpandedState.value = true
              // The scroll runs in a coroutine on scope, so it may finish after navigateTo has
              // already switched the tab.
              scope.launch { collectedSetsListState.scrollToItem(0) }
              navigateTo(tabState, selectedSetIdState, queryState, navigationHistoryState, 2)
            },
            {
              // The export receives the owned counts, custom sets, wishlist and portfolio history
              // together, so all four end up in one export.
              exportCollection(context, saveExportLauncher, ownedState, customSetsState, wishedState, portfolioHistoryState)
            },
            {
              // Sharing also receives the catalog and per-copy counts, which the file export does
              // not get.
              shareCollection(
                context, scope, ownedState, customSetsState, wishedState, portfolioHistoryState,
                cardsState, copyCountsState,
              )
            },
            {
              // CSV files are often reported under text/plain or the Excel MIME type instead of
              // text/csv, so all four types are offered to the document picker.
              importLauncher.launch(arrayOf("text/csv", "text/comma-separated-values", "text/plain", "application/vnd.ms-excel"))
            },
            { exportWishlist(context, wishlistExportLauncher, wishedState) },
            { shareWishlist(context, wishedState, cardsState) },
            {
              // Same MIME list as the collection import; a change to the accepted types belongs in
              // both places.
              wishlistImportLauncher.launch(arrayOf("text/csv", "text/comma-separated-values", "text/plain", "application/vnd.ms-excel"))
            },
            { id, delta ->
              change(ownedState, pendingCopyAdditionIdState, pendingCopyRemovalIdState, id, delta)
            },
            { card ->
              selectedState.value = card
              // selectedState is set before enrich runs, so the detail dialog opens at once with
              // the card as it is. enrich also receives cardsState and selectedState.
              enrich(scope, priceUpdateMessageState, repository, refreshingPriceIdState, cardsState, selectedState, card)
            },
          )
          // Catalog tab. The lambdas forward loading of details, set prices and image prefetching
          // to the same helpers used by the other tabs.
          1 -> CatalogScreen(
            cardsState.value,
            ownedState.value,
            copyCountsState.value,
            customSetsState.value,
            selectedSetIdState.value,
            {
              // navigateTo is called for tab 1 without a set id argument, and the current query is
              // passed along as searchQuery.
              navigateTo(
                tabState, selectedSetIdState, queryState, navigationHistoryState, 1,
                searchQuery = queryState.value,
              )
            },
            queryState.value,
            { queryState.value = it },
            { id, delta ->
              change(ownedState, pendingCopyAdditionIdState, pendingCopyRemovalIdState, id, delta)
            },
            { loadDetails(scope, queuedDetailIds, repository, cardsState, it) },
            { refreshSetPrices(scope, repository, cardsState, it) },
            { prefetchImages(lowRamDevice, queuedImageUrls, imageLoader, context, it) },
            { setName, cards ->
              exportMissingCards(context, saveMissingCardsLauncher, missingSetExportRequestState, setName, cards)
            },
            { setName, cards -> shareMissingCards(context, setName, cards) },
            { card ->
              selectedState.value = card
              enrich(scope, priceUpdateMessageState, repository, refreshingPriceIdState, cardsState, selectedState, card)
            },
          )
          // Two separate list states are kept, one per filter, so switching between all sets and
          // collected sets does not carry one list's scroll position into the other.
          2 -> SetsScreen(
            if (onlyCollectedSetsState.value) collectedSetsListState else setsListState,
            savedSetListIndexState.intValue,
            savedSetListOffsetState.intValue,
            savedSetListKeyState.value,
            restoreSetListPositionState.value,
            { restoreSetListPositionState.value = false },
            { index, offset, firstVisibleKey ->
              savedSetListIndexState.intValue = index
              // A saved position is made of index, pixel offset and the key of the first visible
              // item. The restore flag turns on only after all three are stored, and the preceding
              // callback clears it once SetsScreen has used it.
              savedSetListOffsetState.intValue = offset
              savedSetListKeyState.value = firstVisibleKey
              restoreSetListPositionState.value = true
            },
            setsState.value,
            cardsState.value,
            ownedState.value,
            customSetsState.value,
            onlyCollectedSetsState.value,
            { onlyCollected ->
              restoreSetListPositionState.value = false
              // The restore flag is cleared first so a position saved for one list is not applied
              // to the other.
              onlyCollectedSetsState.value = onlyCollected
            },
            officialSetsExpandedState.value,
            customSetsExpandedState.value,
            {
              // The flag is flipped first and then its new value is saved under
              // official_sets_expanded, so the preference always matches what is shown.
              officialSetsExpandedState.value = !officialSetsExpandedState.value
              prefs.edit().putBoolean("official_sets_expanded", officialSetsExpandedState.value).apply()
            },
            {
              customSetsExpandedState.value = !customSetsExpandedState.value
              // The custom group uses the same flip-then-save order under its own key.
              prefs.edit().putBoolean("custom_sets_expanded", customSetsExpandedState.value).apply()
            },
            { refreshSetPrices(scope, repository, cardsState, it) },
            {
              // Before the create dialog opens, the custom group is expanded and saved, so the new
              // set appears in a visible group.
              customSetsExpandedState.value = true
              prefs.edit().putBoolean("custom_sets_expanded", true).apply()
              showCreateCustomSetState.value = true
            },
            { setId, name, code ->
              updateCustomSet(customSetStore, context, customSetsState, setId, name, code)
            },
            { deleteCustomSet(customSetStore, context, customSetsState, selectedSetIdState, queryState, it) },
            { setId ->
              if (!lowRamDevice) {
                // Images are prefetched only when the device is not low on RAM; the flag is still
                // passed on to prefetchImages. The catalog then opens on tab 1 filtered to this
                // set id.
                val setCards = cardsForSet(customSetsState, cardsState, setId)
                prefetchImages(lowRamDevice, queuedImageUrls, imageLoader, context, setCards)
              }
              navigateTo(tabState, selectedSetIdState, queryState, navigationHistoryState, 1, setId)
            },
          )
          // Wishlist tab. Toggling a wish goes through wish with prefs, and both share actions get
          // the wishlist and catalog.
          3 -> WishlistScreen(
            cardsState.value,
            wishedState.value,
            ownedState.value,
            copyCountsState.value,
            { wish(prefs, wishedState, it) },
            { id, delta ->
              change(ownedState, pendingCopyAdditionIdState, pendingCopyRemovalIdState, id, delta)
            },
            { shareWishlistCards(context, scope, wishedState, cardsState) },
            { shareWishlist(context, wishedState, cardsState) },
            { loadDetails(scope, queuedDetailIds, repository, cardsState, it) },
            { card ->
              selectedState.value = card
              enrich(scope, priceUpdateMessageState, repository, refreshingPriceIdState, cardsState, selectedState, card)
            },
          )
          else -> ScannerScreen(
            cardsState.value.filterNot { BulbasaurMasterSet.contains(it) },
            { loadDetails(scope, queuedDetailIds, repository, cardsState, it) },
            { card ->
              selectedState.value = card
              // The scanner list leaves out BulbasaurMasterSet cards, but a scanned card is opened
              // the same way as on the other tabs.
              enrich(scope, priceUpdateMessageState, repository, refreshingPriceIdState, cardsState, selectedState, card)
            },
          )
        }
        // The detail dialog is shown while a card is selected. A card with no entry in ownedState
        // shows a count of 0, and one with no copy map shows an empty map.
        selectedState.value?.let { selected ->
          CardDetailDialog(
            selected,
            ownedState.value[selected.id] ?: 0,
            copyCountsState.value[selected.id].orEmpty(),
            { old, new ->
              replaceCopy(ownedState, copyCountsState, prefs, selected.id, old, new)
            },
            { copy ->
              removeCopy(copyCountsState, ownedState, prefs, selected.id, copy)
            },
            wishedState.value[selected.id] == true,
            { delta ->
              change(ownedState, pendingCopyAdditionIdState, pendingCopyRemovalIdState, selected.id, delta)
            },
            {
              // Wishing from the dialog uses the same wish helper and prefs as the wishlist tab.
              wish(prefs, wishedState, selected.id)
            },
            refreshingPriceIdState.value == selected.id,
            priceCheckedAtState.value[selected.id],
            priceUpdateMessageState.value,
            {
              // refreshingPriceIdState is compared with the selected id above, so the dialog shows
              // a refresh as running only for its own card.
              refreshPrices(
                scope, refreshingPriceIdState, repository, prefs, priceUpdateMessageState, cardsState,
                selectedState, priceCheckedAtState, selected,
              )
            },
            {
              // Opening Cardmarket also receives priceUpdateMessageState, which the two eBay
              // actions do not get.
              openCardmarket(context, priceUpdateMessageState, selected)
            },
            { openEbay(context, selected) },
            { openEbayResearch(context, selected) },
            {
              assigningCardState.value = selected
              // The detail dialog is closed while the assignment dialog is shown. The card is kept
              // in assigningCardState so the detail view can be reopened when the assignment is
              // finished.
              selectedState.value = null
            },
            {
              // The dialog is cleared before navigating, so it is not left open over the catalog.
              selectedState.value = null
              // Stay in the open custom set only if the card belongs to it, otherwise jump to the card's own set
              var targetSetId = selectedSetIdState.value
              if (targetSetId != null) {
                // The open set is kept only in two cases: it is the First Partner collection and
                // FirstPartnerCollection contains the card, or it is a custom set whose cardIds
                // list the card. Any other open set, including an official set that is not the
                // card's own, falls back to selected.setId.
                if (targetSetId != FirstPartnerCollection.SET_ID || !FirstPartnerCollection.contains(selected)) {
                  // A missing custom set yields null, and `!= true` treats that the same as a set
                  // that does not list the card. Example: open set id X with cardIds [a, b] and
                  // selected id c gives null, so the target becomes selected.setId.
                  val customSet = customSetsState.value.firstOrNull { it.id == targetSetId }
                  if (customSet?.cardIds?.contains(selected.id) != true) {
                    targetSetId = null
                  }
                }
                if (targetSetId == null) {
                  targetSetId = selected.setId
                }
              } else {
                targetSetId = selected.setId
              }
              // A blank or null printed number falls back to the name. Example: printedNumber "  "
              // searches by name, while "4/102" searches "4/102".
              val searchText = selected.printedNumber?.takeIf { it.isNotBlank() } ?: selected.name
              navigateTo(tabState, selectedSetIdState, queryState, navigationHistoryState, 1, targetSetId, searchText)
            },
            { enlargedImageState.value = selected },
            { selectedState.value = null },
          )
        }
        // The card is taken from the open detail dialog when its id matches, otherwise it is
        // looked up in the catalog. If neither has the id, no dialog is shown, but
        // pendingCopyAdditionIdState stays set.
        pendingCopyAdditionIdState.value?.let { pendingId ->
          (selectedState.value?.takeIf { it.id == pendingId }
            ?: cardsState.value.firstOrNull { it.id == pendingId })
            ?.let { card ->
              CopyPickerDialog(
                "${cardDisplayName(card)} hinzufügen",
                CardCopy(),
                card,
                "Hinzufügen",
                { copy ->
                  addCopy(ownedState, copyCountsState, prefs, cardsState, scope, queuedDetailIds, repository, pendingId, copy)
                  // The pending id is cleared after addCopy, which closes the picker. Dismissing
                  // the picker clears it without adding anything.
                  pendingCopyAdditionIdState.value = null
                },
                { pendingCopyAdditionIdState.value = null },
              )
            }
        }
        // Unlike the picker, the removal dialog is shown even when the catalog lacks the id, with
        // "Karte" as the name.
        pendingCopyRemovalIdState.value?.let { pendingId ->
          val name = cardsState.value
            .firstOrNull { it.id == pendingId }
            ?.let(::cardDisplayName)
            ?: "Karte"
          // A card with no entry in ownedState shows a count of 0.
          val count = ownedState.value[pendingId] ?: 0
          CopyRemovalDialog(
            name,
            count,
            copyCountsState.value[pendingId].orEmpty(),
            { copy ->
              removeCopy(copyCountsState, ownedState, prefs, pendingId, copy)
              // Removal clears the pending id only after removeCopy has run. Dismissing clears it
              // without any change.
              pendingCopyRemovalIdState.value = null
            },
            { pendingCopyRemovalIdState.value = null },
          )
        }
        // Closing clears the holder. selectedState is not changed, so a detail dialog open
        // underneath stays open.
        enlargedImageState.value?.let { card ->
          EnlargedCardDialog(card, { enlargedImageState.value = null })
        }
        importPreviewState.value?.let { preview ->
          CollectionImportDialog(
            preview,
            {
              // The two confirm buttons apply the same preview and differ only in the final flag
              // passed to applyImportedCollection. That function, not this screen, clears
              // importPreviewState.
              applyImportedCollection(
                prefs, customSetStore, portfolioHistoryStore, context, ownedState, copyCountsState, wishedState, customSetsState,
                portfolioHistoryState, importPreviewState, preview, false,
              )
            },
            {
              // This second confirm passes true as the final flag to applyImportedCollection.
              applyImportedCollection(
                prefs, customSetStore, portfolioHistoryStore, context, ownedState, copyCountsState, wishedState, customSetsState,
                portfolioHistoryState, importPreviewState, preview, true,
              )
            },
            { importPreviewState.value = null },
          )
        }
        // While the create dialog is open, the assignment dialog is hidden but assigningCardState
        // is kept, so this block shows again once the create dialog closes.
        assigningCardState.value?.let { card ->
          if (!showCreateCustomSetState.value) {
            if (customSetsState.value.isEmpty()) {
              // With no custom sets, the only choices are creating one or leaving. Leaving reopens
              // the detail dialog with the catalog's current copy of the card, or with the stored
              // card if the catalog no longer has it.
              AlertDialog(
                onDismissRequest = {
                  assigningCardState.value = null
                  selectedState.value = cardsState.value.firstOrNull { it.id == card.id } ?: card
                },
                confirmButton = {
                  TextButton(onClick = { showCreateCustomSetState.value = true }) {
                    // Only the create flag is set. assigningCardState stays, and the new set count
                    // decides which branch is shown afterwards.
                    Text("Neues Set")
                  }
                },
                dismissButton = { AssignCardButton(card, assigningCardState, cardsState, selectedState) },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                title = { Text("Keine eigenen Sets") },
                text = { Text("Lege zuerst ein eigenes Set an.") },
              )
            } else {
              // Each tap toggles the card's membership in one set through toggleCardInCustomSet,
              // and the dialog stays open for further toggles.
              CustomSetAssignmentDialog(
                card,
                customSetsState.value,
                { setId ->
                  toggleCardInCustomSet(customSetStore, customSetsState, setId, card.id)
                },
                {
                  // Finishing goes to the sets tab without reopening the detail dialog.
                  assigningCardState.value = null
                  navigateTo(tabState, selectedSetIdState, queryState, navigationHistoryState, 2)
                },
                {
                  // Dismissing reopens the detail dialog, preferring the catalog copy as in the
                  // empty-set branch above.
                  assigningCardState.value = null
                  selectedState.value = cardsState.value.firstOrNull { it.id == card.id } ?: card
                },
              )
            }
          }
        }
        // This dialog is driven only by showCreateCustomSetState. Whether a card is waiting for
        // assignment is passed in, so the dialog can offer to add that card to the new set.
        if (showCreateCustomSetState.value) {
          // The dialog receives the current custom sets, and creation also receives
          // showCreateCustomSetState.
          CreateCustomSetDialog(
            customSetsState.value,
            assigningCardState.value != null,
            { name, code ->
              createCustomSet(customSetStore, context, customSetsState, showCreateCustomSetState, name, code)
            },
            {
              // Closing receives the assignment and selection holders as well as the create flag.
              closeCreateCustomSet(showCreateCustomSetState, assigningCardState, cardsState, selectedState)
            },
          )
        }
      }
    }
}

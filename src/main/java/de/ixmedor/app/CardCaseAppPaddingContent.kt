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
 * Holds the app's shared UI state and callbacks, and draws the content area for the current tab
 * together with every overlay dialog. All screens read and write the same state holders passed in
 * here.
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
    private val tabDelegate: MutableIntState,
    private val cardsDelegate: MutableState<List<CardItem>>,
    private val setsDelegate: MutableState<List<SetItem>>,
    private val customSetsDelegate: MutableState<List<CustomCardSet>>,
    private val ownedDelegate: MutableState<Map<String, Int>>,
    private val syncingDelegate: MutableState<Boolean>,
    private val portfolioPricingDelegate: MutableState<Boolean>,
    private val syncErrorDelegate: MutableState<String?>,
    private val portfolioHistoryDelegate: MutableState<List<PortfolioSnapshot>>,
    private val wishedDelegate: MutableState<Map<String, Boolean>>,
    private val selectedSetIdDelegate: MutableState<String?>,
    private val queryDelegate: MutableState<String>,
    private val navigationHistoryDelegate: MutableState<List<NavigationSnapshot>>,
    private val onlyCollectedSetsDelegate: MutableState<Boolean>,
    private val officialSetsExpandedDelegate: MutableState<Boolean>,
    private val customSetsExpandedDelegate: MutableState<Boolean>,
    private val copyCountsDelegate: MutableState<Map<String, Map<CardCopy, Int>>>,
    private val pendingCopyAdditionIdDelegate: MutableState<String?>,
    private val pendingCopyRemovalIdDelegate: MutableState<String?>,
    private val selectedDelegate: MutableState<CardItem?>,
    private val priceUpdateMessageDelegate: MutableState<String?>,
    private val refreshingPriceIdDelegate: MutableState<String?>,
    private val missingSetExportRequestDelegate: MutableState<MissingSetExportRequest?>,
    private val savedSetListIndexDelegate: MutableIntState,
    private val savedSetListOffsetDelegate: MutableIntState,
    private val savedSetListKeyDelegate: MutableState<String?>,
    private val restoreSetListPositionDelegate: MutableState<Boolean>,
    private val showCreateCustomSetDelegate: MutableState<Boolean>,
    private val priceCheckedAtDelegate: MutableState<Map<String, String>>,
    private val assigningCardDelegate: MutableState<CardItem?>,
    private val enlargedImageDelegate: MutableState<CardItem?>,
    private val importPreviewDelegate: MutableState<CollectionImportPreview?>,
    private val portfolioHistoryStore: PortfolioHistoryStore,
) {
    // Call this with the Scaffold's content padding. It is applied before fillMaxSize, so the
    // content fills only the area inside that padding.
    @Composable
    operator fun invoke(padding: PaddingValues) {
      Box(
        modifier = Modifier.padding(padding).fillMaxSize(),
        contentAlignment = Alignment.TopStart,
      ) {
        // The tab index selects the screen: 0 dashboard, 1 catalog, 2 sets, 3 wishlist. Any other
        // value shows the scanner.
        when (tabDelegate.intValue) {
          0 -> Dashboard(
            context,
            cardsDelegate.value,
            setsDelegate.value,
            customSetsDelegate.value,
            ownedDelegate.value,
            syncingDelegate.value,
            portfolioPricingDelegate.value,
            syncErrorDelegate.value,
            portfolioHistoryDelegate.value,
            revision,
            // Wishlist count leaves out cards excluded by the thirty-years selection
            wishedDelegate.value.count { (id, isWished) -> isWished && !ThirtyYearsCardSelection.isExcludedId(id) },
            customSetsDelegate.value.size,
            accessibilityMode,
            onAccessibilityModeChanged,
            tabletAvailable,
            tabletModeEnabled,
            onTabletModeChanged,
            { navigateTo(tabDelegate, selectedSetIdDelegate, queryDelegate, navigationHistoryDelegate, 1) },
            {
              // The dashboard shortcut forces the collected-only filter and expands both sections
              // before switching to tab 2, so collected sets are visible at once. These expansions
              // are not written to prefs, unlike the section toggles.
              onlyCollectedSetsDelegate.value = true
              officialSetsExpandedDelegate.value = true
              customSetsExpandedDelegate.value = true
              // The scroll is launched in a coroutine because scrollToItem is a suspend function.
              // It runs independently of the tab switch that follows.
              scope.launch { collectedSetsListState.scrollToItem(0) }
              navigateTo(tabDelegate, selectedSetIdDelegate, queryDelegate, navigationHistoryDelegate, 2)
            },
            {
              exportCollection(context, saveExportLauncher, ownedDelegate, customSetsDelegate, wishedDelegate, portfolioHistoryDelegate)
            },
            {
              shareCollection(
                context, scope, ownedDelegate, customSetsDelegate, wishedDelegate, portfolioHistoryDelegate,
                cardsDelegate, copyCountsDelegate,
              )
            },
            {
              // Several MIME types are allowed because CSV files are labelled differently by
              // different providers. Plain text and the spreadsheet type are included so such
              // files can still be picked.
              importLauncher.launch(arrayOf("text/csv", "text/comma-separated-values", "text/plain", "application/vnd.ms-excel"))
            },
            { exportWishlist(context, wishlistExportLauncher, wishedDelegate) },
            { shareWishlist(context, wishedDelegate, cardsDelegate) },
            {
              wishlistImportLauncher.launch(arrayOf("text/csv", "text/comma-separated-values", "text/plain", "application/vnd.ms-excel"))
            },
            { id, delta ->
              change(ownedDelegate, pendingCopyAdditionIdDelegate, pendingCopyRemovalIdDelegate, id, delta)
            },
            { card ->
              selectedDelegate.value = card
              // The tapped card is shown right away, and enrich then runs with the same card to
              // load more data for it.
              enrich(scope, priceUpdateMessageDelegate, repository, refreshingPriceIdDelegate, cardsDelegate, selectedDelegate, card)
            },
          )
          1 -> CatalogScreen(
            cardsDelegate.value,
            ownedDelegate.value,
            copyCountsDelegate.value,
            customSetsDelegate.value,
            selectedSetIdDelegate.value,
            {
              navigateTo(
                tabDelegate, selectedSetIdDelegate, queryDelegate, navigationHistoryDelegate, 1,
                searchQuery = queryDelegate.value,
              )
            },
            queryDelegate.value,
            { queryDelegate.value = it },
            { id, delta ->
              change(ownedDelegate, pendingCopyAdditionIdDelegate, pendingCopyRemovalIdDelegate, id, delta)
            },
            { loadDetails(scope, queuedDetailIds, repository, cardsDelegate, it) },
            { refreshSetPrices(scope, repository, cardsDelegate, it) },
            { prefetchImages(lowRamDevice, queuedImageUrls, imageLoader, context, it) },
            { first, second ->
              exportMissingCards(context, saveMissingCardsLauncher, missingSetExportRequestDelegate, first, second)
            },
            { first, second -> shareMissingCards(context, first, second) },
            { card ->
              selectedDelegate.value = card
              enrich(scope, priceUpdateMessageDelegate, repository, refreshingPriceIdDelegate, cardsDelegate, selectedDelegate, card)
            },
          )
          // Two list states are kept so that the filtered list (only collected sets) and the full
          // list each keep their own scroll position. The dashboard shortcut scrolls
          // collectedSetsListState back to the top.
          2 -> SetsScreen(
            if (onlyCollectedSetsDelegate.value) collectedSetsListState else setsListState,
            savedSetListIndexDelegate.intValue,
            savedSetListOffsetDelegate.intValue,
            savedSetListKeyDelegate.value,
            restoreSetListPositionDelegate.value,
            { restoreSetListPositionDelegate.value = false },
            { index, offset, firstVisibleKey ->
              savedSetListIndexDelegate.intValue = index
              // index, offset and firstVisibleKey are stored together, and the restore flag is
              // raised last. A restore then always sees a full position.
              savedSetListOffsetDelegate.intValue = offset
              savedSetListKeyDelegate.value = firstVisibleKey
              restoreSetListPositionDelegate.value = true
            },
            setsDelegate.value,
            cardsDelegate.value,
            ownedDelegate.value,
            customSetsDelegate.value,
            onlyCollectedSetsDelegate.value,
            { onlyCollected ->
              restoreSetListPositionDelegate.value = false
              // The pending restore is cancelled before the filter changes. Otherwise a position
              // saved for one list would be applied to the other list.
              onlyCollectedSetsDelegate.value = onlyCollected
            },
            officialSetsExpandedDelegate.value,
            customSetsExpandedDelegate.value,
            {
              officialSetsExpandedDelegate.value = !officialSetsExpandedDelegate.value
              // The toggled value is read back after the assignment, so the stored preference
              // matches the new state.
              prefs.edit().putBoolean("official_sets_expanded", officialSetsExpandedDelegate.value).apply()
            },
            {
              customSetsExpandedDelegate.value = !customSetsExpandedDelegate.value
              prefs.edit().putBoolean("custom_sets_expanded", customSetsExpandedDelegate.value).apply()
            },
            { refreshSetPrices(scope, repository, cardsDelegate, it) },
            {
              // The custom section is expanded and stored as expanded before the create dialog
              // opens, so a newly created set will be visible.
              customSetsExpandedDelegate.value = true
              prefs.edit().putBoolean("custom_sets_expanded", true).apply()
              showCreateCustomSetDelegate.value = true
            },
            { setId, name, description ->
              updateCustomSet(customSetStore, context, customSetsDelegate, setId, name, description)
            },
            { deleteCustomSet(customSetStore, context, customSetsDelegate, selectedSetIdDelegate, queryDelegate, it) },
            { setId ->
              if (!lowRamDevice) {
                // Images for the chosen set are prefetched only on devices that are not low on
                // RAM. Navigation happens in both cases.
                val setCards = cardsForSet(customSetsDelegate, cardsDelegate, setId)
                prefetchImages(lowRamDevice, queuedImageUrls, imageLoader, context, setCards)
              }
              navigateTo(tabDelegate, selectedSetIdDelegate, queryDelegate, navigationHistoryDelegate, 1, setId)
            },
          )
          3 -> WishlistScreen(
            cardsDelegate.value,
            wishedDelegate.value,
            ownedDelegate.value,
            copyCountsDelegate.value,
            { wish(prefs, wishedDelegate, it) },
            { id, delta ->
              change(ownedDelegate, pendingCopyAdditionIdDelegate, pendingCopyRemovalIdDelegate, id, delta)
            },
            { shareWishlistCards(context, scope, wishedDelegate, cardsDelegate) },
            { shareWishlist(context, wishedDelegate, cardsDelegate) },
            { loadDetails(scope, queuedDetailIds, repository, cardsDelegate, it) },
            { card ->
              selectedDelegate.value = card
              enrich(scope, priceUpdateMessageDelegate, repository, refreshingPriceIdDelegate, cardsDelegate, selectedDelegate, card)
            },
          )
          else -> ScannerScreen(
            cardsDelegate.value.filterNot { BulbasaurMasterSet.contains(it) },
            { loadDetails(scope, queuedDetailIds, repository, cardsDelegate, it) },
            { card ->
              selectedDelegate.value = card
              enrich(scope, priceUpdateMessageDelegate, repository, refreshingPriceIdDelegate, cardsDelegate, selectedDelegate, card)
            },
          )
        }
        // Each dialog below is drawn after the tab content inside the same Box, so it appears
        // above the screen. Their order also decides which one sits on top when several are open
        // at once.
        selectedDelegate.value?.let { selected ->
          CardDetailDialog(
            selected,
            ownedDelegate.value[selected.id] ?: 0,
            copyCountsDelegate.value[selected.id].orEmpty(),
            { old, new ->
              replaceCopy(ownedDelegate, copyCountsDelegate, prefs, selected.id, old, new)
            },
            { copy ->
              removeCopy(copyCountsDelegate, ownedDelegate, prefs, selected.id, copy)
            },
            wishedDelegate.value[selected.id] == true,
            { value ->
              change(ownedDelegate, pendingCopyAdditionIdDelegate, pendingCopyRemovalIdDelegate, selected.id, value)
            },
            {
              wish(prefs, wishedDelegate, selected.id)
            },
            refreshingPriceIdDelegate.value == selected.id,
            priceCheckedAtDelegate.value[selected.id],
            priceUpdateMessageDelegate.value,
            {
              refreshPrices(
                scope, refreshingPriceIdDelegate, repository, prefs, priceUpdateMessageDelegate, cardsDelegate,
                selectedDelegate, priceCheckedAtDelegate, selected,
              )
            },
            {
              openCardmarket(context, priceUpdateMessageDelegate, selected)
            },
            { openEbay(context, selected) },
            { openEbayResearch(context, selected) },
            {
              assigningCardDelegate.value = selected
              // The detail dialog is closed while the assignment dialog is shown. The card is kept
              // in assigningCardDelegate so the detail view can be reopened when the assignment is
              // finished.
              selectedDelegate.value = null
            },
            {
              selectedDelegate.value = null
              // Stay in the open custom set only if the card belongs to it, otherwise jump to the card's own set
              var targetSetId = selectedSetIdDelegate.value
              if (targetSetId != null) {
                // The open set is kept only in two cases: it is "collection-first-partner" and
                // FirstPartnerCollection contains the card, or it is a custom set whose cardIds
                // list the card. Any other open set, including an official set that is not the
                // card's own, falls back to selected.setId.
                if (targetSetId != "collection-first-partner" || !FirstPartnerCollection.contains(selected)) {
                  val customSet = customSetsDelegate.value.firstOrNull { it.id == targetSetId }
                  if (customSet?.cardIds?.contains(selected.id) != true) {
                    targetSetId = null
                  }
                }
                // A custom set that does not hold the card cleared targetSetId above, so this
                // sends the navigation to the card's own set instead of leaving no set selected.
                if (targetSetId == null) {
                  targetSetId = selected.setId
                }
              } else {
                targetSetId = selected.setId
              }
              // The search text is the printed number when it exists and is not blank, otherwise
              // the card name. A printed number of "  " therefore searches by name.
              val searchText = selected.printedNumber?.takeIf { it.isNotBlank() } ?: selected.name
              navigateTo(tabDelegate, selectedSetIdDelegate, queryDelegate, navigationHistoryDelegate, 1, targetSetId, searchText)
            },
            { enlargedImageDelegate.value = selected },
            { selectedDelegate.value = null },
          )
        }
        // The card is taken from the open detail dialog when its id matches, otherwise it is
        // looked up in the catalog. If neither has the id, no dialog is shown, but
        // pendingCopyAdditionIdDelegate stays set.
        pendingCopyAdditionIdDelegate.value?.let { pendingId ->
          (selectedDelegate.value?.takeIf { it.id == pendingId }
            ?: cardsDelegate.value.firstOrNull { it.id == pendingId })
            ?.let { card ->
              CopyPickerDialog(
                "${cardDisplayName(card)} hinzufügen",
                CardCopy(),
                card,
                "Hinzufügen",
                { copy ->
                  addCopy(ownedDelegate, copyCountsDelegate, prefs, cardsDelegate, scope, queuedDetailIds, repository, pendingId, copy)
                  // The pending id is cleared only after addCopy has been called, and the dismiss
                  // callback also clears it. Either way the picker closes.
                  pendingCopyAdditionIdDelegate.value = null
                },
                { pendingCopyAdditionIdDelegate.value = null },
              )
            }
        }
        // If the pending id is not in the catalog, the generic name "Karte" is shown. The dialog
        // still opens.
        pendingCopyRemovalIdDelegate.value?.let { pendingId ->
          val name = cardsDelegate.value
            .firstOrNull { it.id == pendingId }
            ?.let(::cardDisplayName)
            ?: "Karte"
          // A card with no entry in ownedDelegate shows a count of 0.
          val count = ownedDelegate.value[pendingId] ?: 0
          CopyRemovalDialog(
            name,
            count,
            copyCountsDelegate.value[pendingId].orEmpty(),
            { copy ->
              removeCopy(copyCountsDelegate, ownedDelegate, prefs, pendingId, copy)
              pendingCopyRemovalIdDelegate.value = null
            },
            { pendingCopyRemovalIdDelegate.value = null },
          )
        }
        enlargedImageDelegate.value?.let { card ->
          EnlargedCardDialog(card, { enlargedImageDelegate.value = null })
        }
        importPreviewDelegate.value?.let { preview ->
          CollectionImportDialog(
            preview,
            {
              // The two confirm buttons apply the same preview and differ only in the final flag
              // passed to applyImportedCollection. That function, not this screen, clears
              // importPreviewDelegate.
              applyImportedCollection(
                prefs, customSetStore, portfolioHistoryStore, context, ownedDelegate, copyCountsDelegate, wishedDelegate, customSetsDelegate,
                portfolioHistoryDelegate, importPreviewDelegate, preview, false,
              )
            },
            {
              applyImportedCollection(
                prefs, customSetStore, portfolioHistoryStore, context, ownedDelegate, copyCountsDelegate, wishedDelegate, customSetsDelegate,
                portfolioHistoryDelegate, importPreviewDelegate, preview, true,
              )
            },
            { importPreviewDelegate.value = null },
          )
        }
        assigningCardDelegate.value?.let { card ->
          if (!showCreateCustomSetDelegate.value) {
            if (customSetsDelegate.value.isEmpty()) {
              AlertDialog(
                onDismissRequest = {
                  assigningCardDelegate.value = null
                  selectedDelegate.value = cardsDelegate.value.firstOrNull { it.id == card.id } ?: card
                },
                confirmButton = {
                  TextButton(onClick = { showCreateCustomSetDelegate.value = true }) {
                    Text("Neues Set")
                  }
                },
                dismissButton = { AssignCardButton(card, assigningCardDelegate, cardsDelegate, selectedDelegate) },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                title = { Text("Keine eigenen Sets") },
                text = { Text("Lege zuerst ein eigenes Set an.") },
              )
            } else {
              CustomSetAssignmentDialog(
                card,
                customSetsDelegate.value,
                { setId ->
                  toggleCardInCustomSet(customSetStore, customSetsDelegate, setId, card.id)
                },
                {
                  // The card is released before the jump to the sets tab, so the assignment dialog
                  // does not come back there.
                  assigningCardDelegate.value = null
                  navigateTo(tabDelegate, selectedSetIdDelegate, queryDelegate, navigationHistoryDelegate, 2)
                },
                {
                  assigningCardDelegate.value = null
                  selectedDelegate.value = cardsDelegate.value.firstOrNull { it.id == card.id } ?: card
                },
              )
            }
          }
        }
        // This dialog is driven only by showCreateCustomSetDelegate. Whether a card is waiting for
        // assignment is passed in, so the dialog can offer to add that card to the new set.
        if (showCreateCustomSetDelegate.value) {
          CreateCustomSetDialog(
            customSetsDelegate.value,
            assigningCardDelegate.value != null,
            { name, withCard ->
              createCustomSet(customSetStore, context, customSetsDelegate, showCreateCustomSetDelegate, name, withCard)
            },
            {
              closeCreateCustomSet(showCreateCustomSetDelegate, assigningCardDelegate, cardsDelegate, selectedDelegate)
            },
          )
        }
      }
    }
}

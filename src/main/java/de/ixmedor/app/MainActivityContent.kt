/*
 * Builds the activity's screens and the app's whole state. MainActivityContent chooses one of
 * three screens from the startup flag and the beta access state. CardCaseApp creates the
 * repository and stores, restores the persisted parts of its state from SharedPreferences and
 * connects the document pickers to their handlers. It also loads the catalog when it first
 * composes, then passes the state holders to the bottom bar and the screen content.
 */
package de.ixmedor.app

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import coil.imageLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The activity's whole screen: the startup splash on a fresh start, then the beta gate until
 * access is Allowed, then the app. The update notice is checked once access is granted and shown
 * after the splash.
 */
@Composable
internal fun MainActivityContent(
    context: Context,
    preferences: SharedPreferences,
    hasTabletClass: Boolean,
    betaAccessClient: BetaAccessClient,
    scope: CoroutineScope,
    betaAccess: MutableState<BetaAccessState>,
    accessibilityMode: MutableState<Boolean>,
    startWithCollection: MutableState<Boolean>,
    tabletModeEnabled: MutableState<Boolean>,
) {
    // Read once, so the when below and the update notice decide on the same value.
    val state = betaAccess.value
    MaterialTheme(
        colorScheme = darkColorScheme(primary = Color(0xFFFFD54A), background = Color(0xFF0D0F14)),
    ) {
        // The screens without a Scaffold of their own take the scheme's background and text colours.
        Surface(color = MaterialTheme.colorScheme.background) {
            // The order of the branches matters: the splash comes before the gate, and only
            // Allowed reaches the app, so Checking and every other state stay on BetaAccessScreen.
            when {
                // Finishing may be reported more than once (tap, back, end of animation); it only lowers
                // the flag.
                startWithCollection.value -> CardCaseStartup { startWithCollection.value = false }
                // hasCode is asked again only when the access state changes, not on each
                // recomposition.
                state != BetaAccessState.Allowed -> BetaAccessScreen(
                    state = state,
                    hasCode = remember(state) { betaAccessClient.hasCode() },
                    submit = { code ->
                        scope.launch {
                            // Checking is set first so the gate can show progress while activate
                            // suspends; its result then replaces it.
                            betaAccess.value = BetaAccessState.Checking
                            betaAccess.value = betaAccessClient.activate(code)
                        }
                    },
                    retry = {
                        scope.launch {
                            // As in submit, Checking is shown until the refresh, which receives
                            // the same state, settles it.
                            betaAccess.value = BetaAccessState.Checking
                            betaAccess.refreshBetaAccess(betaAccessClient)
                        }
                    },
                )
                else -> CardCaseApp(context, preferences, hasTabletClass, scope, accessibilityMode, tabletModeEnabled)
            }
        }
        // The notice appears only once access is granted and stays hidden while the splash is up.
        if (state == BetaAccessState.Allowed) AppUpdateNotice(context, visible = !startWithCollection.value)
    }
}

/**
 * The app behind the gate: its state, kept in preferences where it lasts, the catalog loaded on
 * start, the screens with the bottom bar, and back through the navigation history.
 */
@Composable
internal fun CardCaseApp(
    context: Context,
    preferences: SharedPreferences,
    hasTabletClass: Boolean,
    scope: CoroutineScope,
    accessibilityMode: MutableState<Boolean>,
    tabletModeEnabled: MutableState<Boolean>,
) {
    // versionName can be null, which gives an empty revision here.
    val revision = remember(context) {
        // The two-argument getPackageInfo overload is deprecated on newer API levels; its warning
        // is silenced.
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
    // A new context gives a new repository, which also restarts the LaunchedEffect keyed on it
    // below.
    val repository = remember(context) { CatalogRepository(context) }
    val customSetStore = remember(preferences) { CustomSetStore(preferences) }
    val portfolioHistoryStore = remember(preferences) { PortfolioHistoryStore(preferences) }
    val lowRamDevice = remember(context) { DeviceCapabilities.hasLimitedMemory(context) }
    // Plain sets, not Compose state: changing them never recomposes. They only keep detail and
    // image requests from repeating while this composition lives.
    val queuedDetailIds = remember { HashSet<String>() }
    val queuedImageUrls = remember { HashSet<String>() }
    val setsListState = rememberLazyListState()
    val collectedSetsListState = rememberLazyListState()

    // Tab, selected set and query survive recreation through rememberSaveable. The navigation
    // history is only remembered, so after recreation back starts with an empty history.
    val tab = rememberSaveable { mutableIntStateOf(0) }
    val selectedSetId = rememberSaveable { mutableStateOf<String?>(null) }
    val query = rememberSaveable { mutableStateOf("") }
    val navigationHistory = remember { mutableStateOf(emptyList<NavigationSnapshot>()) }
    // Catalog lists start empty and are filled by the LaunchedEffect below.
    val cards = remember { mutableStateOf(emptyList<CardItem>()) }
    val sets = remember { mutableStateOf(emptyList<SetItem>()) }
    val customSets = remember { mutableStateOf(customSetStore.load()) }
    // The collection keeps each card's count as "c_<cardId>", the wishlist each wish as
    // "w_<cardId>"; the copies are reconciled against the counts.
    val owned = remember {
        // Only positive Int values are taken: c_x=3 gives x to 3, while c_y=0 or a non-Int value
        // is skipped.
        mutableStateOf(
            preferences.all.mapNotNull { (key, value) ->
                if (key.startsWith("c_") && value is Int && value > 0) key.removePrefix("c_") to value else null
            }.toMap()
        )
    }
    val wished = remember {
        // Only a stored true counts; w_x=false leaves x off the wishlist.
        mutableStateOf(
            preferences.all.mapNotNull { (key, value) ->
                if (key.startsWith("w_") && value == true) key.removePrefix("w_") to true else null
            }.toMap()
        )
    }
    // Reads owned's initial value, so it has to be created after owned.
    val copyCounts = remember { mutableStateOf(CollectionCopyStore.load(preferences, owned.value)) }
    val syncing = remember { mutableStateOf(false) }
    val portfolioPricing = remember { mutableStateOf(false) }
    val syncError = remember { mutableStateOf<String?>(null) }
    val portfolioHistory = remember { mutableStateOf(portfolioHistoryStore.load()) }
    val onlyCollectedSets = remember { mutableStateOf(false) }
    // Both section toggles default to expanded when no preference is stored.
    val officialSetsExpanded = remember { mutableStateOf(preferences.getBoolean("official_sets_expanded", true)) }
    val customSetsExpanded = remember { mutableStateOf(preferences.getBoolean("custom_sets_expanded", true)) }
    // The states from here to importPreview start empty on each new composition; nothing restores
    // them.
    val pendingCopyAdditionId = remember { mutableStateOf<String?>(null) }
    val pendingCopyRemovalId = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<CardItem?>(null) }
    val priceUpdateMessage = remember { mutableStateOf<String?>(null) }
    val refreshingPriceId = remember { mutableStateOf<String?>(null) }
    val missingSetExportRequest = remember { mutableStateOf<MissingSetExportRequest?>(null) }
    val savedSetListIndex = remember { mutableIntStateOf(0) }
    val savedSetListOffset = remember { mutableIntStateOf(0) }
    val savedSetListKey = remember { mutableStateOf<String?>(null) }
    val restoreSetListPosition = remember { mutableStateOf(false) }
    val showCreateCustomSet = remember { mutableStateOf(false) }
    // Each card's last price check, kept by refreshPrices as "price_checked_at_<cardId>".
    val priceCheckedAt = remember {
        // Only String values are kept; a price_checked_at_ key holding another type is skipped.
        mutableStateOf(
            preferences.all.mapNotNull { (key, value) ->
                if (key.startsWith("price_checked_at_") && value is String) key.removePrefix("price_checked_at_") to value else null
            }.toMap()
        )
    }
    val assigningCard = remember { mutableStateOf<CardItem?>(null) }
    val enlargedImage = remember { mutableStateOf<CardItem?>(null) }
    val importPreview = remember { mutableStateOf<CollectionImportPreview?>(null) }

    // The picker passes null when cancelled, and uri?.let then does nothing.
    val saveExportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        uri?.let(MainActivityUriHandler68(scope, cards, owned, copyCounts, wished, customSets, portfolioHistory, context))
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // The known ids are taken before the coroutine starts, so the import checks against
            // the catalog as it was when the file was picked.
            val knownCardIds = cards.value.mapTo(HashSet()) { it.id }
            scope.launch { importCollection(context, uri, knownCardIds, importPreview) }
        }
    }
    val wishlistExportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) {
            // The values are captured now, so edits made while the file is written don't change
            // the exported wishlist.
            val cardsSnapshot = cards.value
            val wishedSnapshot = wished.value
            scope.launch { exportWishlist(context, cardsSnapshot, wishedSnapshot, uri) }
        }
    }
    val wishlistImportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(MainActivityUriHandler55(scope, cards, context, preferences, wished))
    }
    // exportMissingCards stores the request before launching this picker; a picked file without a
    // stored request is not written.
    val saveMissingCardsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        val request = missingSetExportRequest.value
        // A cancelled picker drops the pending request.
        if (uri != null && request != null) {
            scope.launch { saveMissingCards(context, request, uri, missingSetExportRequest) }
        } else {
            missingSetExportRequest.value = null
        }
    }

    // The cached catalog is shown at once, then the catalog is loaded (fresh or, offline, from
    // the cache, else the built-in offline cards) and the collection's value recorded with the
    // owned cards' prices.
    LaunchedEffect(repository) {
        // syncing stays raised for the whole load, cache and network alike.
        syncing.value = true
        val loaded = try {
            // A cached catalog fills the screens first while the network load runs; with no cache
            // the lists stay as they are.
            repository.loadCachedCatalog()?.let { cached ->
                cards.value = cached.cards
                sets.value = cached.sets
            }
            val result = repository.loadCatalog()
            cards.value = result.cards
            sets.value = result.sets
            syncError.value = null
            true
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown, so leaving the composition stops the load instead of
            // reporting a failed sync.
            throw cancelled
        } catch (_: Exception) {
            syncError.value = "Katalog konnte nicht geladen werden. Bitte Internetverbindung prüfen."
            // With neither a catalog nor a cache, the few built-in offline cards are shown.
            if (cards.value.isEmpty()) {
                cards.value = CatalogRepository.offlineCards
                sets.value = CatalogRepository.offlineSets
            }
            false
        } finally {
            // Runs on success, failure and cancellation, so syncing is never left raised.
            syncing.value = false
        }
        // Without a catalog the owned cards have no prices, so no value is recorded.
        if (loaded) {
            // owned.value is read after the load, so cards added during the sync are valued too.
            recordPortfolioValue(repository, portfolioHistoryStore, cards, owned.value, portfolioPricing, portfolioHistory)
        }
    }

    // System back returns to the previous tab, set and search while there is one.
    BackHandler(enabled = navigationHistory.value.isNotEmpty()) {
        // The handler is enabled only while the history is not empty, so navigateBack always has a
        // place to return to here.
        navigateBack(tab, selectedSetId, query, navigationHistory)
    }

    // Keyed only on scope and the list state, because the other arguments are remembered state
    // holders that stay the same objects in this composition.
    val navContent = remember(scope, collectedSetsListState) {
        CardCaseAppNavContent(
            scope, collectedSetsListState, tab, onlyCollectedSets, officialSetsExpanded, customSetsExpanded,
            selectedSetId, query, navigationHistory,
        )
    }
    // Built again on each recomposition, so the plain flag values passed here stay current.
    val paddingContent = CardCaseAppPaddingContent(
        context, revision,
        accessibilityMode.value,
        { enabled ->
            accessibilityMode.value = enabled
            // The state changes first so the screen reacts at once; apply writes the preference in
            // the background.
            preferences.edit().putBoolean("accessibility_mode", enabled).apply()
        },
        hasTabletClass,
        tabletModeEnabled.value,
        { enabled ->
            tabletModeEnabled.value = enabled
            // Same pattern as the accessibility switch: state first, then the asynchronous
            // preference write.
            preferences.edit().putBoolean("tablet_mode_enabled", enabled).apply()
        },
        scope, collectedSetsListState, saveExportLauncher, importLauncher, wishlistExportLauncher, wishlistImportLauncher,
        repository, queuedDetailIds, lowRamDevice, queuedImageUrls, context.imageLoader, saveMissingCardsLauncher,
        setsListState, preferences, customSetStore, tab, cards, sets, customSets, owned, syncing, portfolioPricing,
        syncError, portfolioHistory, wished, selectedSetId, query, navigationHistory, onlyCollectedSets,
        officialSetsExpanded, customSetsExpanded, copyCounts, pendingCopyAdditionId, pendingCopyRemovalId, selected,
        priceUpdateMessage, refreshingPriceId, missingSetExportRequest, savedSetListIndex, savedSetListOffset,
        savedSetListKey, restoreSetListPosition, showCreateCustomSet, priceCheckedAt, assigningCard, enlargedImage,
        importPreview, portfolioHistoryStore,
    )
    // The bottom bar and the content share the Scaffold, whose padding keeps the content clear of
    // the bar.
    Scaffold(bottomBar = { navContent() }) { padding -> paddingContent(padding) }
}

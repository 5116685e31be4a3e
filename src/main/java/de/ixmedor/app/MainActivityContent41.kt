package de.ixmedor.app

import android.content.Context

import androidx.compose.runtime.Composable

/**
 * Captures the twenty-seven arguments of Dashboard in one composable lambda object. The
 * fields never change after construction, so each changed input means a new instance.
 */
private class MainActivityContent41(
    private val context: Context,
    private val cards: List<CardItem>,
    private val sets: List<SetItem>,
    private val customSets: List<CustomCardSet>,
    private val owned: Map<String, Int>,
    private val syncing: Boolean,
    private val portfolioPricing: Boolean,
    private val syncError: String?,
    private val portfolioHistory: List<PortfolioSnapshot>,
    private val revision: String,
    private val wishlistCount: Int,
    private val customSetCount: Int,
    private val accessibilityMode: Boolean,
    private val onAccessibilityModeChanged: (Boolean) -> Unit,
    private val tabletAvailable: Boolean,
    private val tabletModeEnabled: Boolean,
    private val onTabletModeChanged: (Boolean) -> Unit,
    private val openCatalog: () -> Unit,
    private val openCollectedSets: () -> Unit,
    private val saveCollection: () -> Unit,
    private val shareCollection: () -> Unit,
    private val importCollection: () -> Unit,
    private val saveWishlist: () -> Unit,
    private val shareWishlist: () -> Unit,
    private val importWishlist: () -> Unit,
    private val change: (String, Int) -> Unit,
    private val open: (CardItem) -> Unit,
) : (
@Composable
() -> Unit
) {
    @Composable
    override fun invoke() {
        // Arguments are passed positionally in declaration order. Many neighbours share a type
        // (the five flags, openCatalog to importWishlist, wishlistCount and customSetCount), so a
        // reordering still compiles but wires the wrong value or callback.
        return Dashboard(
            context,
            cards,
            sets,
            customSets,
            owned,
            syncing,
            portfolioPricing,
            syncError,
            portfolioHistory,
            revision,
            wishlistCount,
            customSetCount,
            accessibilityMode,
            onAccessibilityModeChanged,
            tabletAvailable,
            tabletModeEnabled,
            onTabletModeChanged,
            openCatalog,
            openCollectedSets,
            saveCollection,
            shareCollection,
            importCollection,
            saveWishlist,
            shareWishlist,
            importWishlist,
            change,
            open,
        )
    }
}

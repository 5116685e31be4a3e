/*
 * Packages the full collection export as a no-argument callback. Each invocation hands the
 * context, the save-file launcher and the owned, custom-set, wish and portfolio-history states to
 * exportCollection.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class SaveCollectionAction(
    private val context: Context,
    private val saveExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val ownedState: MutableState<Map<String, Int>>,
    private val customSetsState: MutableState<List<CustomCardSet>>,
    private val wishedState: MutableState<Map<String, Boolean>>,
    private val portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
) : Function0<Unit> {
    override fun invoke() {
        // The state holders are passed rather than their values, so the export works from whatever
        // they hold at the moment of the call.
        exportCollection(
            context = context,
            saveExportLauncher = saveExportLauncher,
            ownedState = ownedState,
            customSetsState = customSetsState,
            wishedState = wishedState,
            portfolioHistoryState = portfolioHistoryState,
        )
    }
}

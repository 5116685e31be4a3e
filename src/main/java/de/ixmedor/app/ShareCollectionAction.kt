/*
 * Packages sharing the collection as a no-argument callback. Each invocation passes the context, a
 * coroutine scope and the owned, custom-set, wish, portfolio-history, card-list and per-copy count
 * states to shareCollection.
 */
package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ShareCollectionAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val ownedState: MutableState<Map<String, Int>>,
    private val customSetsState: MutableState<List<CustomCardSet>>,
    private val wishedState: MutableState<Map<String, Boolean>>,
    private val portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
    private val cardsState: MutableState<List<CardItem>>,
    private val copyCountsState: MutableState<Map<String, Map<CardCopy, Int>>>,
) : Function0<Unit> {
    override fun invoke() {
        // Every state is handed over as its holder, so its current value is read at call time
        // rather than when this action was built.
        shareCollection(
            context = context,
            scope = scope,
            ownedState = ownedState,
            customSetsState = customSetsState,
            wishedState = wishedState,
            portfolioHistoryState = portfolioHistoryState,
            cardsState = cardsState,
            copyCountsState = copyCountsState,
        )
    }
}

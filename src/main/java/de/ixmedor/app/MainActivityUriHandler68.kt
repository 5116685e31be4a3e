/*
 * Adapts mainActivityUriPicked68 to a (Uri) -> Unit callback. It binds the scope, the context and
 * six state holders for cards, owned counts, copy counts, wishes, custom sets and portfolio
 * history.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class MainActivityUriHandler68(
    private val scope: CoroutineScope,
    private val cardsState: MutableState<List<CardItem>>,
    private val ownedState: MutableState<Map<String, Int>>,
    private val copyCountsState: MutableState<Map<String, Map<CardCopy, Int>>>,
    private val wishedState: MutableState<Map<String, Boolean>>,
    private val customSetsState: MutableState<List<CustomCardSet>>,
    private val portfolioHistoryState: MutableState<List<PortfolioSnapshot>>,
    private val context: Context,
) : (Uri) -> Unit {
    /**
     * Passes the holders themselves, not their values, so the callee sees current state when the
     * uri arrives.
     */
    override fun invoke(uri: Uri) = mainActivityUriPicked68(scope, cardsState, ownedState, copyCountsState, wishedState, customSetsState, portfolioHistoryState, context, uri)
}

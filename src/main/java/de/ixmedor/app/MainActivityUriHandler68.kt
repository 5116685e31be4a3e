package de.ixmedor.app

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Adapts mainActivityUriPicked68 to a (Uri) -> Unit callback, holding the scope, six states and
 * the context.
 */
internal class MainActivityUriHandler68(
    private val scope: CoroutineScope,
    private val first: MutableState<List<CardItem>>,
    private val second: MutableState<Map<String, Int>>,
    private val third: MutableState<Map<String, Map<CardCopy, Int>>>,
    private val fourth: MutableState<Map<String, Boolean>>,
    private val fifth: MutableState<List<CustomCardSet>>,
    private val sixth: MutableState<List<PortfolioSnapshot>>,
    private val context: Context,
) : (Uri) -> Unit {
    /**
     * The six states go in declaration order, then context, with the picked Uri last.
     */
    override fun invoke(p0: Uri) = mainActivityUriPicked68(scope, first, second, third, fourth, fifth, sixth, context, p0)
}

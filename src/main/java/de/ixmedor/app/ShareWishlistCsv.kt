/*
 * Function object with no arguments that passes the context, coroutine scope and the wished and
 * card states to shareWishlistCards when invoked.
 */
package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ShareWishlistCsv(
    private val context: Context,
    private val scope: CoroutineScope,
    private val wished: MutableState<Map<String, Boolean>>,
    private val cards: MutableState<List<CardItem>>
) : () -> Unit {
    override fun invoke() {
        shareWishlistCards(context, scope, wished, cards)
    }
}

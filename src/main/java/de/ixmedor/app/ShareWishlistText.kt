/*
 * No-argument function object that calls shareWishlist with the bound context and the wished and
 * card states.
 */
package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState

private class ShareWishlistText(
    private val context: Context,
    private val wished: MutableState<Map<String, Boolean>>,
    private val cards: MutableState<List<CardItem>>
) : () -> Unit {
    override fun invoke() {
        shareWishlist(context, wished, cards)
    }
}

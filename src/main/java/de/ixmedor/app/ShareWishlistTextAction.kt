/*
 * Packages sharing the wishlist as text into a no-argument callback that forwards the context, the
 * wish state and the card list to shareWishlist.
 */
package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ShareWishlistTextAction(
    private val context: Context,
    private val wishedState: MutableState<Map<String, Boolean>>,
    private val cardsState: MutableState<List<CardItem>>,
) : Function0<Unit> {
    override fun invoke() {
        shareWishlist(
            context = context,
            wishedState = wishedState,
            cardsState = cardsState,
        )
    }
}

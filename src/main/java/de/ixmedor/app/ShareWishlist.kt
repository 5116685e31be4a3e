package de.ixmedor.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Sends the wished cards of the catalog as plain text.
 */
internal fun shareWishlist(
    context: Context,
    wishedState: MutableState<Map<String, Boolean>>,
    cardsState: MutableState<List<CardItem>>,
) {
    // Both states are read once, at the time of the call.
    WishlistTransfer.shareText(context, cardsState.value, wishedState.value)
}

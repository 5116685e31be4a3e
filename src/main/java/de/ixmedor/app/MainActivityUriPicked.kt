package de.ixmedor.app

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Result of the wishlist import picker: the picked file replaces the wishlist, keeping only ids
 * of the loaded catalog.
 */
internal fun mainActivityUriPicked(
    scope: CoroutineScope,
    cardsState: MutableState<List<CardItem>>,
    context: Context,
    preferences: SharedPreferences,
    wishedState: MutableState<Map<String, Boolean>>,
    uri: Uri,
) {
    // The ids are read before launch, so the import checks against the catalog shown when the file
    // was picked.
    val knownCardIds = cardsState.value.mapTo(HashSet()) { it.id }
    scope.launch { importWishlist(context, uri, knownCardIds, preferences, wishedState) }
}

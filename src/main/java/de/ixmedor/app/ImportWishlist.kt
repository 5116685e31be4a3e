/*
 * Loads a wishlist from a chosen Uri on Dispatchers.IO, passing knownCardIds to the reader. On
 * success it overwrites both the stored w_ preference keys and the in-memory wished map, so both
 * hold the same set.
 */
package de.ixmedor.app

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.core.content.edit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun importWishlist(
    context: Context,
    uri: Uri,
    knownCardIds: HashSet<String>,
    prefs: SharedPreferences,
    wishedState: MutableState<Map<String, Boolean>>
) {
    val result = withContext(Dispatchers.IO) {
        wishlistImportResult(
            context = context,
            uri = uri,
            knownCardIds = knownCardIds
        )
    }
    // A failure leaves preferences and state untouched and shows the exception's message, or a
    // fallback when it has none.
    result.onSuccess { cardIds ->
        prefs.edit {
            // The imported list replaces all stored wishlist entries.
            prefs.all.keys.filter { it.startsWith("w_") }.forEach { remove(it) }
            // Each imported id becomes a key such as w_abc with the value true.
            cardIds.forEach { putBoolean("w_$it", true) }
        }
        // The state is replaced, not merged, so earlier false entries vanish, matching the cleared
        // preferences.
        wishedState.value = cardIds.associateWith { true }
        Toast.makeText(
            context,
            "Wunschliste mit ${cardIds.size} Karten geladen.",
            Toast.LENGTH_SHORT
        ).show()
    }.onFailure { error ->
        Toast.makeText(
            context,
            error.message ?: "Die Wunschliste konnte nicht importiert werden.",
            Toast.LENGTH_LONG
        ).show()
    }
}

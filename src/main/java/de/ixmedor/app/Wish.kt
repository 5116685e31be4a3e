package de.ixmedor.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.edit

/**
 * Toggles the card on the wishlist; a wish is stored as "w_<cardId>" = true and removed when
 * taken back.
 */
internal fun wish(prefs: SharedPreferences, wished: MutableState<Map<String, Boolean>>, cardId: String) {
    val nowWished = wished.value[cardId] != true
    prefs.edit { if (nowWished) putBoolean("w_$cardId", true) else remove("w_$cardId") }
    wished.value = if (nowWished) wished.value + (cardId to true) else wished.value - cardId
}

/**
 * Function object toggling wish state for a cardId through prefs.
 */
private class Wish(
    private val prefs: SharedPreferences,
    private val wished: MutableState<Map<String, Boolean>>
) : (String) -> Unit {
    override fun invoke(cardId: String) {
        wish(prefs, wished, cardId)
    }
}

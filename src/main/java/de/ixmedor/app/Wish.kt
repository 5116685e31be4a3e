package de.ixmedor.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Function object toggling wish state for a cardId through prefs.
 */
private class Wish(
    private val prefs: SharedPreferences,
    private val wished: MutableState<Map<String, Boolean>>
) : (String) -> Unit {
    override fun invoke(cardId: String) {
        cardCaseAppWish(prefs, wished, cardId)
    }
}

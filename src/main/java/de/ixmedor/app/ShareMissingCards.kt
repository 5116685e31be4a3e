package de.ixmedor.app

import android.content.Context

/**
 * Function object sharing a set's missing cards through context.
 */
private class ShareMissingCards(private val context: Context) : (String, List<CardItem>) -> Unit {
    override fun invoke(setName: String, cards: List<CardItem>) {
        cardCaseAppShareMissingCards(context, setName, cards)
    }
}

/*
 * Binds a context so a set name and card list go to shareMissingCards, which passes them unchanged
 * to CollectionExporter.shareMissingCardsText.
 */
package de.ixmedor.app

import android.content.Context

private class ShareMissingCards(private val context: Context) : (String, List<CardItem>) -> Unit {
    override fun invoke(setName: String, cards: List<CardItem>) {
        shareMissingCards(context, setName, cards)
    }
}

internal fun shareMissingCards(context: Context, setName: String, cards: List<CardItem>) {
    CollectionExporter.shareMissingCardsText(context, setName, cards)
}

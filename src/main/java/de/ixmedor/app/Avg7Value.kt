/*
 * Function object returning a card's nullable avg7, usable as a (CardItem) -> Double? selector.
 */
package de.ixmedor.app

internal object Avg7Value : (CardItem) -> Double? {
    override fun invoke(card: CardItem) = card.avg7
}

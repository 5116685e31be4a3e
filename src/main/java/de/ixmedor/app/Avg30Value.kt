/*
 * Function object returning a card's nullable avg30, usable as a (CardItem) -> Double? selector.
 */
package de.ixmedor.app

internal object Avg30Value : (CardItem) -> Double? {
    override fun invoke(card: CardItem) = card.avg30
}

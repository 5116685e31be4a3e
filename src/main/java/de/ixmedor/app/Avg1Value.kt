/*
 * Function object returning a card's nullable avg1, usable as a (CardItem) -> Double? selector.
 */
package de.ixmedor.app

internal object Avg1Value : (CardItem) -> Double? {
    override fun invoke(card: CardItem) = card.avg1
}

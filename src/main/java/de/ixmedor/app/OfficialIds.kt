/*
 * Function object mapping a card to its setId string, usable wherever a (CardItem) -> String is
 * expected.
 */
package de.ixmedor.app

internal object OfficialIds : (CardItem) -> String {
    override fun invoke(card: CardItem) = card.setId
}

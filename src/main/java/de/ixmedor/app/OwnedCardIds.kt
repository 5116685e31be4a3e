/*
 * Function object mapping a card to its id string, usable wherever a (CardItem) -> String is
 * expected.
 */
package de.ixmedor.app

internal object OwnedCardIds : (CardItem) -> String {
    override fun invoke(card: CardItem) = card.id
}

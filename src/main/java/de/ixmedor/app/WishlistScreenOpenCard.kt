/*
 * Zero-argument callback that passes the bound card to open.
 */
package de.ixmedor.app

internal class WishlistScreenOpenCard(
    private val open: (CardItem) -> Unit,
    private val card: CardItem
) : () -> Unit {
    override fun invoke() = open(card)
}

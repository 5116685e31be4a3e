/*
 * Zero-argument callback that passes the bound card's id to wish.
 */
package de.ixmedor.app

internal class WishlistScreenWishCard(
    private val wish: (String) -> Unit,
    private val card: CardItem
) : () -> Unit {
    override fun invoke() = wish(card.id)
}

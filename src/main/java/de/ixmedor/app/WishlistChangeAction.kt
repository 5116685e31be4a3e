package de.ixmedor.app

/**
 * The wishlist tile's count change, bound to its card; delta is the signed change in copies.
 */
internal class WishlistChangeAction(
    private val change: (String, Int) -> Unit,
    private val card: CardItem
) : (Int) -> Unit {
    /**
     * Delta is passed on unchanged with the card's id; its sign decides between adding and
     * removing.
     */
    override fun invoke(delta: Int) = change(card.id, delta)
}

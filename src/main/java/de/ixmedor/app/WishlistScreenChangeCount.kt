/*
 * Callback that invokes change with the bound card's id and 1.
 */
package de.ixmedor.app

internal class WishlistScreenChangeCount(
    private val change: (String, Int) -> Unit,
    private val card: CardItem
) : () -> Unit {
    override fun invoke() = change(card.id, 1)
}

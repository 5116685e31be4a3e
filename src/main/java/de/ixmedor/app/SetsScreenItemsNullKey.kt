package de.ixmedor.app

/**
 * Key selector that yields null for every item.
 */
object SetsScreenItemsNullKey : (Nothing?) -> Nothing? {
    override fun invoke(p1: Nothing?): Nothing? = null
}

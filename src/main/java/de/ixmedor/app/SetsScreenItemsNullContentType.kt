package de.ixmedor.app

/**
 * Content-type selector that yields null for every item.
 */
object SetsScreenItemsNullContentType : (Nothing?) -> Nothing? {
    override fun invoke(p1: Nothing?): Nothing? = null
}

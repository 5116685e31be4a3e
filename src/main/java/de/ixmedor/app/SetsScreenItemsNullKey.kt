/*
 * Key function accepting only null and always returning null.
 */
package de.ixmedor.app

object SetsScreenItemsNullKey : (Nothing?) -> Nothing? {
    override fun invoke(item: Nothing?): Nothing? = null
}

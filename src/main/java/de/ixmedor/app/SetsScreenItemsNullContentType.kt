/*
 * Content-type function that returns null for every item it receives.
 */
package de.ixmedor.app

object SetsScreenItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

/*
 * Gives every card a null content type, so they all share one type.
 */
package de.ixmedor.app

object ScannerResultsNullContentType : (CardItem) -> Nothing? {
    override fun invoke(card: CardItem): Nothing? = null
}

/*
 * Turns a list index into a content type using the card at that index.
 */
package de.ixmedor.app

class ScannerResultsItemContentType(
    private val contentType: (CardItem) -> Any?,
    private val items: List<CardItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns a list index into a key from the card there.
 */
package de.ixmedor.app

class ScannerResultsItemKey(
    private val key: (CardItem) -> Any,
    private val items: List<CardItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

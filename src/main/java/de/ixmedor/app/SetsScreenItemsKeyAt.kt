package de.ixmedor.app

class SetsScreenItemsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws if p1 is outside the items list.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}

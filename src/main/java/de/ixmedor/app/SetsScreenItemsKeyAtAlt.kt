package de.ixmedor.app

class SetsScreenItemsKeyAtAlt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws if index is outside the items list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

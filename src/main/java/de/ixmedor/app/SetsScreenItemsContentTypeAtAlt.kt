package de.ixmedor.app

class SetsScreenItemsContentTypeAtAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws if p1 is outside the items list.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}

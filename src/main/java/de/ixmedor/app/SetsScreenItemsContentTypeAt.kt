package de.ixmedor.app

class SetsScreenItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws if index is outside the items list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

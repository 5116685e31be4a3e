/*
 * Turns a list index into the content type of the card at that index, using the given function.
 */
package de.ixmedor.app

import kotlin.jvm.internal.Lambda

class WishlistContentTypeLookup(
    private val contentType: (CardItem) -> Any?,
    private val items: List<CardItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        val card = items[index]
        return contentType(card)
    }
}

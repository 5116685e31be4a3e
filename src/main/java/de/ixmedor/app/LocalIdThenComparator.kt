/*
 * Breaks ties of the wrapped comparator between cards by comparing their localId values in natural
 * order.
 */
package de.ixmedor.app

import java.util.Comparator

internal class LocalIdThenComparator<T>(private val comparator: Comparator<Any>) : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        val base = comparator.compare(left, right)
        return if (base != 0) base else compareValues((left as CardItem).localId, (right as CardItem).localId)
    }
}

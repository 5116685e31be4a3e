/*
 * Breaks ties of the wrapped comparator between set items by comparing their names in natural
 * order.
 */
package de.ixmedor.app

import java.util.Comparator

internal class NameThenComparator<T>(private val comparator: Comparator<Any>) : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        val base = comparator.compare(left, right)
        return if (base != 0) base else compareValues((left as SetItem).name, (right as SetItem).name)
    }
}

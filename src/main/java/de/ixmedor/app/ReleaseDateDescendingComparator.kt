/*
 * Breaks ties of the wrapped comparator between set items by releaseDate text in descending order,
 * using swapped arguments; a missing date becomes empty and sorts last.
 */
package de.ixmedor.app

import java.util.Comparator

internal class ReleaseDateDescendingComparator<T>(
    private val comparator: Comparator<Any>
) : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        val base = comparator.compare(left, right)
        return if (base != 0) base else compareValues(
            (right as SetItem).releaseDate.orEmpty(),
            (left as SetItem).releaseDate.orEmpty()
        )
    }
}

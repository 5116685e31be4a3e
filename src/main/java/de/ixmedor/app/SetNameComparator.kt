/*
 * Orders cards by their setName in natural order, with no further tie-break.
 */
package de.ixmedor.app

import java.util.Comparator

internal class SetNameComparator<T> : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        return compareValues((left as CardItem).setName, (right as CardItem).setName)
    }
}

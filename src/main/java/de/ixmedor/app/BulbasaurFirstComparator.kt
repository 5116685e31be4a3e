/*
 * Ranks set items 0 if their id equals BulbasaurMasterSet.SET_ID and 1 otherwise, so that set
 * sorts first and all others tie.
 */
package de.ixmedor.app

import java.util.Comparator

internal class BulbasaurFirstComparator<T> : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        val leftBulba = if ((left as SetItem).id == BulbasaurMasterSet.SET_ID) 0 else 1
        val rightBulba = if ((right as SetItem).id == BulbasaurMasterSet.SET_ID) 0 else 1
        return compareValues(leftBulba, rightBulba)
    }
}

/*
 * Breaks ties of the wrapped comparator between cards by ClassicCollection.orderOf for the id,
 * falling back to numberPart of localId when no order exists.
 */
package de.ixmedor.app

import java.util.Comparator

internal class ClassicOrderThenNumberComparator<T>(
    private val comparator: Comparator<Any>
) : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        val base = comparator.compare(left, right)
        return if (base != 0) base else compareValues(
            ClassicCollection.orderOf((left as CardItem).id) ?: CatalogRepository.numberPart(left.localId),
            ClassicCollection.orderOf((right as CardItem).id) ?: CatalogRepository.numberPart(right.localId)
        )
    }
}

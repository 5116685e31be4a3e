package de.ixmedor.app

import java.util.Comparator

internal class CardmarketUpdatedThenComparator<T>(
    private val comparator: Comparator<Any>,
    private val repository: CatalogRepository
) : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int {
        val base = comparator.compare(left, right)
        // Elements here are raw detail responses, compared by their Cardmarket update time
        // ascending.
        return if (base != 0) base else compareValues(
            repository.cardmarketUpdatedAt(left as String),
            repository.cardmarketUpdatedAt(right as String)
        )
    }
}

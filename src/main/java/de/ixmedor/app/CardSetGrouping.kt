/*
 * Groups the source cards by setId for Kotlin's Grouping operations such as eachCount or fold.
 */
package de.ixmedor.app

import kotlin.collections.Grouping

internal class CardSetGrouping<T>(private val source: Iterable<CardItem>) : Grouping<CardItem, String> {
    override fun sourceIterator(): Iterator<CardItem> = source.iterator()
    override fun keyOf(element: CardItem): String = element.setId
}

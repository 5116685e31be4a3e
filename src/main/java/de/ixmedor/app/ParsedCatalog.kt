/*
 * Groups a card list and a set list into one value.
 */
package de.ixmedor.app

internal data class ParsedCatalog(
    val cards: List<CardItem>,
    val sets: List<SetItem>,
)

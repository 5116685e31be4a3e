/*
 * Holds loaded cards and sets, flagged when they came from cache.
 */
package de.ixmedor.app

data class CatalogResult(
    val cards: List<CardItem>,
    val sets: List<SetItem>,
    val fromCache: Boolean
)

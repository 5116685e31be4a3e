/*
 * Holds a card's catalog rarity, its finishes (null meaning unknown) and its extra variant labels.
 */
package de.ixmedor.app

internal data class CardCatalogAttributes(
    val rarity: String?,
    val finishes: Set<CardFinish>?,
    val additionalVariants: List<String> = emptyList(),
)

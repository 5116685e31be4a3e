/*
 * Holds one card's catalog, price and source data as an immutable value, where every field after
 * the first six has a default, so a card can be built from its identity fields alone.
 */
package de.ixmedor.app

/**
 * printedNumber defaults to the localId given in the same call. Data-class equality compares every
 * field, so two cards with the same id but different prices are not equal.
 */
data class CardItem(
    val id: String,
    val localId: String,
    val name: String,
    val setId: String,
    val setName: String,
    val imageUrl: String?,
    val setLogoUrl: String? = null,
    val cardmarketProductId: Int? = null,
    val trendPrice: Double? = null,
    val avg1: Double? = null,
    val avg7: Double? = null,
    val avg30: Double? = null,
    val lowPrice: Double? = null,
    val priceUpdated: String? = null,
    val setAliases: List<String> = emptyList(),
    val nameAliases: List<String> = emptyList(),
    val searchText: String = "",
    val setReleaseDate: String? = null,
    val setOfficialCardCount: Int? = null,
    val printedNumber: String? = localId,
    val sourceCardId: String? = null,
    val sourceSetId: String? = null,
    val sourceLocalId: String? = null,
    val sourceReference: String? = null,
    val sourceSetName: String? = null,
    val sourceSetSeries: String? = null,
    val variantLabel: String? = null,
    val variantCode: String? = null,
    val artist: String? = null,
    val rarity: String? = null,
    val availableFinishes: Set<CardFinish>? = null,
    val additionalVariants: List<String> = emptyList(),
    val attributesChecked: Boolean = false
)

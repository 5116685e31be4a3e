/*
 * Returns a card's details, reusing the in-memory copy while it is younger than maxAge unless
 * forced, and otherwise reading detail JSON. Both paths below record the result in attributeCache,
 * persist it when asked, and store it with a timestamp under the original card id.
 */
package de.ixmedor.app

internal suspend fun CatalogRepository.loadDetailsInternal(
    force: Boolean,
    card: CardItem,
    persistAttributes: Boolean
): CardItem {
    val now = System.currentTimeMillis()
    // A missing timestamp counts as 0, so such an entry is treated as expired.
    if (!force) {
        memoryDetails[card.id]?.let { cached ->
            if (now - (memoryDetailTimes[card.id] ?: 0L) < maxAge) return cached
        }
    }
    // The fetch is redirected to the source printing only when all three source fields are set,
    // while card keeps its own id for caching.
    val fetchCard = if (card.sourceCardId == null || card.sourceSetId == null || card.sourceLocalId == null) card else {
        card.copy(
            id = card.sourceCardId,
            localId = card.sourceLocalId,
            setId = card.sourceSetId,
            printedNumber = card.sourceLocalId,
            sourceCardId = null,
            sourceSetId = null,
            sourceLocalId = null,
            sourceSetName = null,
            sourceSetSeries = null
        )
    }
    if (card.setId in CatalogRepository.THIRTY_YEARS_SET_IDS) {
        val localImage = card.imageUrl?.replace("/low.webp", "/high.webp")
        val withLocalImage = card.copy(
            imageUrl = localImage,
            cardmarketProductId = thirtyYearsCardmarket.productIdFor(card.id) ?: card.cardmarketProductId
        )
        val raw = readDetailJson(fetchCard, force)
        val enriched = withLocalImage
            .let { if (raw == null) it else CardCatalogAttributeRules.apply(it, CardCatalogAttributeRules.parse(raw)) }
            .let {
                // If the price lookup fails, the card is kept without a price.
                runCatching {
                    thirtyYearsCardmarket.priceFor(card.id, force)
                        ?.let { price -> it.withCardmarketPrice(price) }
                        ?: it
                }.getOrDefault(it)
            }
        attributeCache.record(enriched)
        if (persistAttributes) attributeCache.persist()
        memoryDetails[card.id] = enriched
        memoryDetailTimes[card.id] = System.currentTimeMillis()
        return enriched
    }
    val details = readDetailJson(fetchCard, force)
        ?.let { parseDetails(card, it) }
        ?: card
    attributeCache.record(details)
    if (persistAttributes) attributeCache.persist()
    memoryDetails[card.id] = details
    memoryDetailTimes[card.id] = System.currentTimeMillis()
    return details
}

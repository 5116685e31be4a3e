package de.ixmedor.app

import androidx.compose.runtime.MutableState
import java.util.Locale

/**
 * A card's price for the collection's value and for sorting: the lowest offer first, as the
 * collection export counts it, then the newest average, then the trend.
 */
internal fun cardPrice(card: CardItem): Double? =
    card.lowPrice ?: listOf(Avg1Value, Avg7Value, Avg30Value).firstNotNullOfOrNull { price -> price(card) } ?: card.trendPrice

/**
 * Sum of price times owned copies; cards without a price count as 0.
 */
internal fun portfolioValue(cards: List<CardItem>, owned: Map<String, Int>): Double =
    cards.sumOf { card -> (owned[card.id] ?: 0).coerceAtLeast(0) * (cardPrice(card) ?: 0.0) }

/**
 * The German locale gives a decimal comma, for example 1234.5 becomes "1234,50 €". %.2f adds no
 * thousands grouping.
 */
internal fun formatEuro(value: Double): String = String.format(Locale.GERMANY, "%.2f €", value)

/**
 * Loads the details (with prices) of the owned cards into the catalog, then records the
 * collection's value in the portfolio history. portfolioPricing is raised meanwhile, so the
 * dashboard can show that the value is still being priced.
 */
internal suspend fun recordPortfolioValue(
    repository: CatalogRepository,
    portfolioHistoryStore: PortfolioHistoryStore,
    cardsState: MutableState<List<CardItem>>,
    owned: Map<String, Int>,
    portfolioPricing: MutableState<Boolean>,
    portfolioHistory: MutableState<List<PortfolioSnapshot>>,
) {
    // Counts of 0 or less are left out, matching portfolioValue's coerceAtLeast(0).
    val ownedCards = cardsState.value.filter { card -> (owned[card.id] ?: 0) > 0 }
    // An empty collection adds a point only when there is a history for it to end.
    if (ownedCards.isEmpty()) {
        if (portfolioHistory.value.isNotEmpty()) portfolioHistory.value = portfolioHistoryStore.record(0.0)
        return
    }
    portfolioPricing.value = true
    try {
        // A failed price load is ignored. The value is still recorded from the prices already in
        // the catalog.
        runCatching { loadDetailsBatch(ownedCards, ownedCards.size, repository) }
            .onSuccess { loaded -> cardsState.writeBack(loaded) }
        // For example, 2 copies at 1.50 plus a card without a price give 3.0.
        portfolioHistory.value = portfolioHistoryStore.record(portfolioValue(cardsState.value, owned))
    } finally {
        // Lowered in finally even if recording throws or the coroutine is cancelled.
        portfolioPricing.value = false
    }
}

package de.ixmedor.app

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.core.content.edit
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads details and prices of the opened card; the refresh button spins meanwhile and an older
 * message is cleared.
 */
internal fun enrich(
    scope: CoroutineScope,
    priceUpdateMessage: MutableState<String?>,
    repository: CatalogRepository,
    refreshingPriceId: MutableState<String?>,
    cards: MutableState<List<CardItem>>,
    selected: MutableState<CardItem?>,
    card: CardItem,
) {
    // The old message is cleared before the load, so a stale outcome never sits beside the
    // spinning button.
    priceUpdateMessage.value = null
    refreshingPriceId.value = card.id
    scope.launch {
        // A failed load is dropped without a message, and the card keeps its current values.
        runCatching { repository.loadDetails(card) }.onSuccess { showDetails(cards, selected, it) }
        // The spinner is cleared only if no other card took it over meanwhile, so a later tap on
        // another card keeps spinning.
        if (refreshingPriceId.value == card.id) refreshingPriceId.value = null
    }
}

/**
 * Loads the card's prices anew, bypassing every cache. The time of the check is kept per card as
 * "price_checked_at_<cardId>", and the outcome is told in the message.
 */
internal fun refreshPrices(
    scope: CoroutineScope,
    refreshingPriceId: MutableState<String?>,
    repository: CatalogRepository,
    prefs: SharedPreferences,
    priceUpdateMessage: MutableState<String?>,
    cards: MutableState<List<CardItem>>,
    selected: MutableState<CardItem?>,
    priceCheckedAt: MutableState<Map<String, String>>,
    card: CardItem,
) {
    refreshingPriceId.value = card.id
    priceUpdateMessage.value = null
    scope.launch {
        // force = true skips every cache. Without it the button could report old prices as
        // updated.
        runCatching { repository.loadDetails(card, force = true) }
            .onSuccess { details ->
                showDetails(cards, selected, details)
                // Instant.toString gives ISO-8601 text in UTC. The same text goes to the state and
                // to the preferences.
                val checkedAt = Instant.now().toString()
                // Adding a pair with an existing card id replaces that card's earlier time.
                priceCheckedAt.value = priceCheckedAt.value + (card.id to checkedAt)
                prefs.edit { putString("price_checked_at_${card.id}", checkedAt) }
                // Any one of the five price fields is enough. Only when all are null does the
                // message say no prices were found.
                val priced = listOf(details.trendPrice, details.avg1, details.avg7, details.avg30, details.lowPrice)
                    .any { it != null }
                priceUpdateMessage.value = if (priced) "Preise aktualisiert." else "Keine Cardmarket-Preise gefunden."
            }
            .onFailure { error ->
                priceUpdateMessage.value = "Aktualisierung fehlgeschlagen: ${error.message ?: "unbekannter Fehler"}"
            }
        // This runs after success and after failure alike. Like enrich, it leaves the spinner
        // alone if it now belongs to another card.
        if (refreshingPriceId.value == card.id) refreshingPriceId.value = null
    }
}

/** Puts the loaded card in place of its catalog entry, and in the dialog if it is still open. */
private fun showDetails(cards: MutableState<List<CardItem>>, selected: MutableState<CardItem?>, details: CardItem) {
    // Only the entry with the same id is replaced. If the card is no longer listed, the catalog is
    // unchanged.
    cards.value = cards.value.map { if (it.id == details.id) details else it }
    // The dialog is updated only while it still shows this card, not one opened meanwhile.
    if (selected.value?.id == details.id) selected.value = details
}

/*
 * Builds an eBay search phrase for a card and a sold-listings search URL on ebay.de.
 * soldListingsUri puts the phrase into _nkw and limits results to sold, completed listings.
 */
package de.ixmedor.app

import android.net.Uri

object EbayCardSearch {
    val researchUri: Uri = Uri.parse("https://www.ebay.de/sh/research")

    fun terms(card: CardItem): String {
        // Prefers the first set alias of 2 to 8 characters, else the full set name.
        val setReference = card.setAliases.firstOrNull { it.length in 2..8 } ?: card.setName
        val collectorNumber = card.printedNumber?.takeIf(String::isNotBlank) ?: card.localId
        val officialCount = card.setOfficialCardCount?.takeIf { it > 0 }
        // Digit-only numbers get the official count appended, so "25" with count 198 becomes
        // "25/198", while "TG05" stays as it is.
        val printedNumber = if (officialCount != null && collectorNumber.all(Char::isDigit)) {
            "$collectorNumber/$officialCount"
        } else {
            collectorNumber
        }
        return listOf(
            "Pokemon Karte",
            card.name.replace('-', ' ').trim(),
            (card.sourceReference?.takeIf(String::isNotBlank) ?: "$setReference $printedNumber").trim(),
            card.variantLabel?.takeIf(String::isNotBlank)?.trim(),
        )
            .filterNotNull()
            .filter(String::isNotBlank)
            .joinToString(" ")
    }

    fun soldListingsUri(card: CardItem): Uri = Uri.Builder()
        .scheme("https")
        .authority("www.ebay.de")
        .path("/sch/i.html")
        .appendQueryParameter("_nkw", terms(card))
        .appendQueryParameter("LH_Sold", "1")
        .appendQueryParameter("LH_Complete", "1")
        .build()
}

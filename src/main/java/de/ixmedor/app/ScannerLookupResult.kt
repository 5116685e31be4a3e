/*
 * Pairs a card list with an optional detected reference string.
 */
package de.ixmedor.app

data class ScannerLookupResult(
    val cards: List<CardItem>,
    val detectedReference: String?
)

/*
 * The defaults describe an empty result: blank text, no cards, no error.
 */
package de.ixmedor.app

internal data class ScannerFrameResult(
    val text: String = "",
    val cards: List<CardItem> = emptyList(),
    val detectedReference: String? = null,
    val error: String? = null
)

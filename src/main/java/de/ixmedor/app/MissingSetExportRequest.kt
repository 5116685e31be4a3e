/*
 * Pairs a set name with the list of cards to export for it.
 */
package de.ixmedor.app

internal data class MissingSetExportRequest(
    val setName: String,
    val cards: List<CardItem>,
)

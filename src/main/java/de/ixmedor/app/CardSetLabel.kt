package de.ixmedor.app

/**
 * Set name and collector number, e.g. "Basis · 58"; the source reference wins over the printed
 * number, and the local id is the last resort.
 */
internal fun cardSetLabel(card: CardItem): String =
    "${card.setName} · ${card.sourceReference?.takeIf { it.isNotBlank() } ?: card.printedNumber?.takeIf { it.isNotBlank() } ?: card.localId}"

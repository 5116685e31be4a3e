package de.ixmedor.app

/**
 * One kind of copy a card's printing counts are kept under: its condition and finish.
 */
typealias CardPrintingKey = CardCopy

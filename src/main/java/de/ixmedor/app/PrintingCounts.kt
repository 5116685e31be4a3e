package de.ixmedor.app

/**
 * How many copies of one printing kind are owned.
 */
typealias PrintingCounts = Int

/*
 * Holds one recorded portfolio value with its millisecond timestamp.
 */
package de.ixmedor.app

data class PortfolioSnapshot(
    val timestamp: Long,
    val value: Double
)

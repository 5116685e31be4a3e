/*
 * Holds one product's guide prices; every price and the updated text may be null.
 */
package de.ixmedor.app

data class CardmarketGuidePrice(
    val productId: Int,
    val trend: Double?,
    val avg1: Double?,
    val avg7: Double?,
    val avg30: Double?,
    val low: Double?,
    val updated: String?,
)

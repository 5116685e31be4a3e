package de.ixmedor.app

/**
 * Release dates (yyyy-MM-dd) for sets whose TCGdex entry may lack one; null for any other set.
 */
object SetReleaseDates {
    /**
     * Only these four ids get a date. Keys must match set ids exactly, case included.
     */
    private val dates = mapOf(
        "base1" to "1999-01-09",
        "rc" to "2013-11-06",
        "mep" to "2025-09-26",
        "P-A" to "2024-10-30"
    )

    fun forSet(id: String): String? = dates[id]
}

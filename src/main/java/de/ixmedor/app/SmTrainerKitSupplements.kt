package de.ixmedor.app

/**
 * Energy cards of the SM trainer kit halves (tk-sm-l, tk-sm-r) that the catalog adds when TCGdex
 * lacks them, keyed by set and number. No entry is listed until its number in the kit is known.
 */
object SmTrainerKitSupplements {
    data class Entry(val setId: String, val number: Int, val germanName: String, val englishName: String)

    /**
     * Empty, so the catalog adds no card from here yet.
     */
    val cards: List<Entry> = emptyList()
}

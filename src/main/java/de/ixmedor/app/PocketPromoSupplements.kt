/*
 * Lists seventeen supplementary promo cards, numbered 101 to 117, each with a German and an
 * English name.
 */
package de.ixmedor.app

object PocketPromoSupplements {
    /**
     * This type has the same shape as the other supplement Entry classes but is a separate class,
     * so their lists cannot be mixed.
     */
    data class Entry(val number: Int, val germanName: String, val englishName: String)

    /**
     * Several entries, such as number 101, use the same German and English name.
     */
    val cards = listOf(
        Entry(101, "Latias", "Latias"),
        Entry(102, "Tropius", "Tropius"),
        Entry(103, "Quapsel", "Poliwag"),
        Entry(104, "Milotic", "Milotic"),
        Entry(105, "Zorua", "Zorua"),
        Entry(106, "Zoroark", "Zoroark"),
        Entry(107, "Miltank", "Miltank"),
        Entry(108, "Phanpy", "Phanpy"),
        Entry(109, "Evoli-ex", "Eevee ex"),
        Entry(110, "Entei-ex", "Entei ex"),
        Entry(111, "Pikachu", "Pikachu"),
        Entry(112, "Raichu-ex", "Raichu ex"),
        Entry(113, "Mimigma", "Mimikyu"),
        Entry(114, "Machomei", "Machamp"),
        Entry(115, "Regigigas", "Regigigas"),
        Entry(116, "Shaymin", "Shaymin"),
        Entry(117, "Absol", "Absol"),
    )
}

/*
 * Lists thirteen extra promo cards, numbered 89 to 101, each with a German and an English name.
 */
package de.ixmedor.app

object MepPromoSupplements {
    /**
     * This is a separate nested type and, unlike the 2013 set's Entry, it has no French name.
     */
    data class Entry(val number: Int, val germanName: String, val englishName: String)

    /**
     * Numbers rise by one in list order, with no gaps.
     */
    val cards = listOf(
        Entry(89, "Mega-Zeraora-ex", "Mega Zeraora ex"),
        Entry(90, "Mega-Darkrai-ex", "Mega Darkrai ex"),
        Entry(91, "Mega-Dragoran-ex", "Mega Dragonite ex"),
        Entry(92, "Paradies Resort", "Paradise Resort"),
        Entry(93, "Pikachu", "Pikachu"),
        Entry(94, "Alola-Kokowei", "Alolan Exeggutor"),
        Entry(95, "Lucario", "Lucario"),
        Entry(96, "Lavados", "Moltres"),
        Entry(97, "Arktos", "Articuno"),
        Entry(98, "Zapdos", "Zapdos"),
        Entry(99, "Quajutsu-ex", "Greninja ex"),
        Entry(100, "Feelinara-ex", "Sylveon ex"),
        Entry(101, "Nidorina", "Nidorina"),
    )
}

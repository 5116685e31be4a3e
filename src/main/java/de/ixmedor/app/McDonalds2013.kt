/*
 * Holds a fixed list of twelve cards for one promotional set, along with the set's id, display
 * name and release date. Each card has a number and its German, French and English names.
 */
package de.ixmedor.app

object McDonalds2013 {
    const val SET_ID = "2013bw"
    const val SET_NAME = "McDonald's Collection 2013 (FR)"
    const val RELEASE_DATE = "2013-10-16"

    /**
     * Card numbers run from 1 to 12 in list order, and some names are the same in all three
     * languages.
     */
    data class Entry(val number: Int, val germanName: String, val frenchName: String, val englishName: String)

    /**
     * The list is read-only and is built when the object is first accessed.
     */
    val cards = listOf(
        Entry(1, "Folipurba", "Phyllali", "Leafeon"),
        Entry(2, "Flamara", "Pyroli", "Flareon"),
        Entry(3, "Aquana", "Aquali", "Vaporeon"),
        Entry(4, "Glaziola", "Givrali", "Glaceon"),
        Entry(5, "Pikachu", "Pikachu", "Pikachu"),
        Entry(6, "Blitza", "Voltali", "Jolteon"),
        Entry(7, "Psiana", "Mentali", "Espeon"),
        Entry(8, "Praktibalk", "Charpenti", "Timburr"),
        Entry(9, "Nachtara", "Noctali", "Umbreon"),
        Entry(10, "Zurrokex", "Baggiguane", "Scraggy"),
        Entry(11, "Zorua", "Zorua", "Zorua"),
        Entry(12, "Evoli", "Évoli", "Eevee"),
    )
}

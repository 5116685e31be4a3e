/*
 * Holds a fixed list of seven promotional cards, each pairing German and English names with the
 * set and number the card first appeared under.
 */
package de.ixmedor.app

object WPromotionalCards {
    const val SET_ID = "wp"
    /**
     * A separate literal, not derived from cards, so it must be changed together with that list.
     */
    const val CARD_COUNT = 7

    data class Entry(
        val ordinal: Int,
        val germanName: String,
        val englishName: String,
        val originalSet: String,
        val originalNumber: String,
    )

    val cards = listOf(
        Entry(1, "Pikachu", "Pikachu", "Jungle", "60/64"),
        Entry(2, "Kabuto", "Kabuto", "Fossil", "50/62"),
        Entry(3, "Schillok", "Wartortle", "Base Set 2", "63/130"),
        Entry(4, "Dunkles Arbok", "Dark Arbok", "Team Rocket", "19/82"),
        Entry(5, "Dunkles Glutexo", "Dark Charmeleon", "Team Rocket", "32/82"),
        Entry(6, "Mistys Enton", "Misty's Psyduck", "Gym Heroes", "54/132"),
        Entry(7, "Rockos Vulpix", "Brock's Vulpix", "Gym Challenge", "37/132"),
    )
}

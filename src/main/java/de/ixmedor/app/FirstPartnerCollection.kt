/*
 * Defines a virtual collection as cards 37 to 63 of source set "mep" and lets set filtering treat
 * its id like a real set id.
 */
package de.ixmedor.app

object FirstPartnerCollection {
    const val SET_ID = "collection-first-partner"
    const val NAME = "First Partner Illustration Collection"
    const val SOURCE_SET_ID = "mep"
    const val RELEASE_DATE = "2026-03-20"
    const val CODE = "FPI"

    private const val FIRST_LOCAL_NUMBER = 37
    private const val LAST_LOCAL_NUMBER = 63

    fun contains(card: CardItem): Boolean {
        val number = card.localId.toIntOrNull() ?: return false
        return card.setId == SOURCE_SET_ID && number in FIRST_LOCAL_NUMBER..LAST_LOCAL_NUMBER
    }

    /**
     * Cards are sorted numerically; contains already rejects non-numeric ids, so the MAX_VALUE
     * fallback is never used here.
     */
    fun cardsFrom(cards: List<CardItem>): List<CardItem> =
        cards.filter(::contains).sortedBy { it.localId.toIntOrNull() ?: Int.MAX_VALUE }

    /**
     * A null setId means no filter, so every card is returned.
     */
    fun cardsForSet(cards: List<CardItem>, setId: String?): List<CardItem> = when (setId) {
        null -> cards
        SET_ID -> cardsFrom(cards)
        else -> cards.filter { it.setId == setId }
    }
}

/*
 * Feeds raw recognised text to a CardScannerMatcher built over four fixed cards: two numbered 10
 * and two numbered 1, in sets of 102, 102, 64 and 62 cards. The tests check the ranking when name
 * and fraction match, and the empty result when nothing matches.
 */
package de.ixmedor.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CardScannerMatcherTest {
    private val matcher = CardScannerMatcher(SCANNER_TEST_CARDS)

    @Test
    fun recognisedNameAndNumberWithLookAlikesPutTheCardFirst() {
        // "1O/1O2" is how the text recogniser often reads 10/102: O stands for 0.
        val result = matcher.find("MEWTU   KP 60\nSchaden 30\n 1O / 1O2 ")

        assertEquals("base1-10", result.cards.first().id)
        // The reference is reported as it was read, with the letter O and without spaces, and is
        // not corrected to 10/102.
        assertEquals("1O/1O2", result.detectedReference)
        // The same number in a set of another size ranks behind.
        assertTrue(result.cards.indexOfFirst { it.id == "jungle-10" } > 0)
    }

    @Test
    fun textMatchingNoCardGivesNoCandidates() {
        assertEquals(emptyList<CardItem>(), matcher.find("Energie\nWasser 999/998").cards)
        // Blank text yields no cards and no detected reference. The fraction 999/998 fits none of
        // the four cards.
        assertEquals(ScannerLookupResult(emptyList(), null), matcher.find("  \n "))
    }
}

internal val SCANNER_TEST_CARDS = listOf(
    CardItem("base1-10", "10", "Mewtu", "base1", "Grundset", null, setOfficialCardCount = 102),
    CardItem("base1-1", "1", "Simsala", "base1", "Grundset", null, setOfficialCardCount = 102),
    CardItem("jungle-10", "10", "Mewtu", "jungle", "Dschungel", null, setOfficialCardCount = 64),
    CardItem("fossil-1", "1", "Aerodactyl", "fossil", "Fossil", null, setOfficialCardCount = 62),
)

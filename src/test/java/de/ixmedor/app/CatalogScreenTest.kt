/*
 * Checks the catalog screen both inside the full app and rendered alone with a fixed card list and
 * recording callbacks, reading the grid back through shownNames. The stub rule has the lower
 * order, so it is in place before the compose rule starts the activity. The first test goes
 * through tab navigation, search, lazily loaded prices and the add dialog. The other two feed
 * query and set selection to CatalogScreen as snapshot state, so assigning them recomposes the
 * screen. They then compare the visible card order and the arguments the callbacks recorded.
 */
package de.ixmedor.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The wide, tall screen qualifier leaves the grid room for the tiles whose names the tests read.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1000dp-h2400dp")
class CatalogScreenTest {
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    // The manifest that Robolectric reads lacks ui-test-manifest's activity; it is registered
    // before the rule starts it.
    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Each card differs in set, number or price so each filter and sort gives a distinct order. By
     * set then number it is Turtok 2, Bisaflor 9, Pikachu 10, then Glurak in Beta-Set. By price it
     * is Bisaflor 30.0, Glurak 5.0 (average only), Pikachu 1.0, then Turtok with no price.
     */
    private val cards = listOf(
        CardItem("s1-10", "10", "Pikachu", "s1", "Alpha-Set", null, lowPrice = 1.0),
        CardItem("s1-9", "9", "Bisaflor", "s1", "Alpha-Set", null, lowPrice = 30.0),
        CardItem("s1-2", "2", "Turtok", "s1", "Alpha-Set", null),
        CardItem("s2-1", "1", "Glurak", "s2", "Beta-Set", null, avg7 = 5.0),
    )
    /**
     * The custom set lists s2-1 before s1-2, yet the tests expect Turtok before Glurak in the grid
     * and in the sent ids, so the catalog order wins over the set's stored order.
     */
    private val favourites = CustomCardSet("custom-1", "Favoriten", "FAV", listOf("s2-1", "s1-2"), 0L)

    /** Card names in the grid's order, read from the tiles' open actions. */
    private fun shownNames(): List<String> {
        // Only nodes whose click label ends in " öffnen" count as tiles, so buttons with other
        // labels, such as the add buttons, are left out.
        val tile = SemanticsMatcher("card tile") { node ->
            node.config.getOrNull(SemanticsActions.OnClick)?.label?.endsWith(" öffnen") == true
        }
        // Sorting by top, then left, turns the nodes into reading order row by row, whatever order
        // the semantics tree returns. The label is present because the matcher required it.
        return composeRule.onAllNodes(tile).fetchSemanticsNodes()
            .sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
            .map { it.config[SemanticsActions.OnClick].label!!.removeSuffix(" öffnen") }
    }

    @Test
    fun searchAndPlusOnACardGoThroughTheApp() {
        // The preferences are fetched once, outside composition, and held by remember so
        // recomposition keeps passing the same instance.
        val prefs = composeRule.activity.getSharedPreferences("collection-v2", Context.MODE_PRIVATE)
        composeRule.setContent {
            CardCaseApp(
                composeRule.activity, remember { prefs }, false, rememberCoroutineScope(),
                remember { mutableStateOf(false) }, remember { mutableStateOf(true) },
            )
        }
        // isSelectable narrows the match to the navigation item, leaving out any other text
        // "Katalog".
        composeRule.onNode(hasText("Katalog") and isSelectable()).performClick()
        composeRule.onNode(hasSetTextAction()).performTextInput("Glurak")
        // The visible card's details, with its prices, are loaded as it is shown.
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("180,00 €").fetchSemanticsNodes().isNotEmpty() }
        // More than one node can carry this description, so the first is clicked.
        composeRule.onAllNodesWithContentDescription("Glurak hinzufügen").onFirst().performClick()
        // The dialog repeats the button's description text; requiring a dialog ancestor proves the
        // click opened the dialog rather than finding the button again.
        composeRule.onNode(hasText("Glurak hinzufügen") and hasAnyAncestor(isDialog())).assertExists()
    }

    @Test
    fun catalogNarrowsToSearchOwnershipAndSet() {
        // Both values are read inside setContent, so assigning them from the test recomposes
        // CatalogScreen exactly as its own callbacks would.
        var query by mutableStateOf("")
        var setId by mutableStateOf<String?>(null)
        // changes records each (card id, delta) the add button reports; sent records each set name
        // with the ids of its missing cards.
        val changes = mutableListOf<Pair<String, Int>>()
        val sent = mutableListOf<Pair<String, List<String>>>()
        composeRule.setContent {
            // Only s1-9 (Bisaflor) is owned, with one copy, which the "In Sammlung" filter below
            // relies on.
            CatalogScreen(
                cards, mapOf("s1-9" to 1), emptyMap(), listOf(favourites), setId, { setId = null }, query, { query = it },
                { id, delta -> changes += id to delta }, {}, {}, {}, { _, _ -> },
                { name, missing -> sent += name to missing.map(CardItem::id) }, {},
            )
        }
        // The change comes from outside composition, so waitForIdle lets the grid recompose before
        // it is read.
        query = "pika"
        composeRule.waitForIdle()
        assertEquals(listOf("Pikachu"), shownNames())
        composeRule.onNodeWithContentDescription("Pikachu hinzufügen").performClick()
        // One tap on the add button reports a delta of +1 for Pikachu's id.
        assertEquals(listOf("s1-10" to 1), changes)
        query = ""
        composeRule.onNodeWithText("In Sammlung").performClick()
        assertEquals(listOf("Bisaflor"), shownNames())
        // The three unowned cards appear in set order: Turtok 2 and Pikachu 10 from Alpha-Set,
        // then Glurak from Beta-Set.
        composeRule.onNodeWithText("Fehlende Karten").performClick()
        assertEquals(listOf("Turtok", "Pikachu", "Glurak"), shownNames())
        composeRule.onNodeWithText("Alle Karten").performClick()
        // Choosing set s2 leaves only its one card, Glurak.
        setId = "s2"
        composeRule.waitForIdle()
        assertEquals(listOf("Glurak"), shownNames())
        // With the custom set open, only its two cards show; none is owned, hence "0 von 2
        // gesammelt".
        setId = "custom-1"
        composeRule.onNodeWithText("0 von 2 gesammelt").assertExists()
        assertEquals(listOf("Turtok", "Glurak"), shownNames())
        composeRule.onNodeWithText("Fehlende senden", substring = true).performClick()
        // The missing ids arrive in grid order, s1-2 before s2-1.
        assertEquals(listOf("Favoriten" to listOf("s1-2", "s2-1")), sent)
        // The clear button calls the set-clearing callback, which resets setId to null.
        composeRule.onNodeWithContentDescription("Ganzen Katalog zeigen").performClick()
        assertEquals(null, setId)
    }

    @Test
    fun catalogSortsBySetOrderAndByPrice() {
        composeRule.setContent {
            // Every callback is a no-op and nothing is owned; only the sort order is under test.
            CatalogScreen(cards, emptyMap(), emptyMap(), emptyList(), null, {}, "", {}, { _, _ -> }, {}, {}, {}, { _, _ -> }, { _, _ -> }, {})
        }
        // Set name first, then the number as a number (2, 9, 10), not as text.
        assertEquals(listOf("Turtok", "Bisaflor", "Pikachu", "Glurak"), shownNames())
        composeRule.onNodeWithText("Teuerste zuerst").performClick()
        // The lowest price, else an average; cards without any price come last.
        assertEquals(listOf("Bisaflor", "Glurak", "Pikachu", "Turtok"), shownNames())
        // Switching back restores the set and number order from the first check.
        composeRule.onNodeWithText("Set-Reihenfolge").performClick()
        assertEquals(listOf("Turtok", "Bisaflor", "Pikachu", "Glurak"), shownNames())
    }
}

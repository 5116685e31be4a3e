/*
 * Tests the sets screen both inside the full CardCaseApp and on its own. TcgdexStubRule serves the
 * catalog, and the "collection-v2" preferences hold owned cards and fold state; tests seed them
 * before starting the app and read them back afterwards. The third test composes SetsScreen
 * directly and drives its save and restore callbacks. It checks that the opened set is shown again
 * after sets are inserted above it.
 */
package de.ixmedor.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The sets screen, as the app behind the gate shows it. */
@RunWith(AndroidJUnit4::class)
class SetsScreenTest {
    /**
     * Order 0 makes this rule wrap the compose rule. The stub URL is therefore set before the
     * activity launches, and the stub closes only after the activity is done.
     */
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Lazy because compose.activity exists only once the rule has launched it. Values written here
     * with commit() are in place before the app reads them.
     */
    private val prefs by lazy { compose.activity.getSharedPreferences("collection-v2", Context.MODE_PRIVATE) }

    /** The app behind the gate; each new generation is a fresh start on the same preferences. */
    private fun startApp(generation: MutableIntState = mutableIntStateOf(0)) {
        compose.setContent {
            // Raising generation changes the key, so Compose drops all remembered state of the app
            // and builds it anew, like a restart. prefs keeps what was written.
            key(generation.intValue) {
                CardCaseApp(
                    compose.activity, prefs, false, rememberCoroutineScope(),
                    remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
                )
            }
        }
    }

    /**
     * Combining the text with isSelectable picks the navigation tab rather than any other node
     * showing the same label.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()

    /**
     * Polls up to 20 seconds because the catalog comes over HTTP from the stub. onAllNodes avoids
     * the failure onNode would raise while the text is missing or shown twice.
     */
    private fun waitFor(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun setsShowOwnedOfTotalCardsAndOnlyCollectedHidesSetsWithoutOwnedCards() {
        // One owned copy of base1-4 (keys prefixed c_) makes base1 the only collected set. That
        // gives the "1 / 102 Karten" line, where 1 is this copy.
        prefs.edit().putInt("c_base1-4", 1).commit()
        startApp()
        // From the dashboard the sets tab opens with only the collected sets.
        tab("Sets")
        waitFor("Basis")
        compose.onNodeWithText("1 / 102 Karten").assertExists()
        // The master set sorts first among the official sets.
        compose.onNodeWithText("Bisasam Master Set").assertDoesNotExist()

        // Turning the filter off lists every set. The promos set lies below the visible area, so
        // the list is scrolled to its key mep before it can be found.
        compose.onNodeWithText("Nur gesammelte Sets").performClick()
        compose.onNodeWithText("Bisasam Master Set").assertExists()
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("mep")
        compose.onNodeWithText("MEP Black Star Promos").assertExists()
    }

    @Test
    fun aFoldedSectionStaysFoldedAfterARestart() {
        prefs.edit().putInt("c_base1-4", 1).commit()
        val generation = mutableIntStateOf(0)
        startApp(generation)
        tab("Sets")
        waitFor("Basis")
        // Clicking the header folds the official section, which hides Basis and is stored as
        // official_sets_expanded = false.
        compose.onNodeWithText("Offizielle Sets").performClick()
        compose.onNodeWithText("Basis").assertDoesNotExist()

        // A new generation restarts the app on the same preferences.
        generation.intValue++
        // Coming from the dashboard would unfold both sections for the collected sets.
        tab("Katalog")
        tab("Sets")
        // Only the official section was folded. Its header now offers to unfold it, while the own
        // sets section still offers to fold.
        compose.onNodeWithContentDescription("Offizielle Sets ausklappen").assertExists()
        compose.onNodeWithContentDescription("Eigene Sets einklappen").assertExists()
        assertFalse(prefs.getBoolean("official_sets_expanded", true))
    }

    @Test
    fun comingBackToTheListShowsTheOpenedSetAgainEvenWhenSetsWereAddedAboveIt() {
        // Release years grow with the number: Set 1 is from 1901 and Set 40 from 1940.
        fun set(number: Int, year: Int) = SetItem("s$number", "Set $number", null, "$year-01-01", 10)
        val sets = mutableStateOf((1..40).map { set(it, 1900 + it) })
        val opened = mutableStateOf<String?>(null)
        val restore = mutableStateOf(false)
        var saved = Triple(0, 0, "")
        // SetsScreen leaves composition while a set is open and comes back with a fresh list
        // state. saved and restore are the only things that carry the position across.
        compose.setContent {
            // The screen's list state starts afresh each time the screen comes back.
            if (opened.value == null) {
                SetsScreen(
                    rememberLazyListState(), saved.first, saved.second, saved.third, restore.value, { restore.value = false },
                    { index, offset, key ->
                        saved = Triple(index, offset, key)
                        restore.value = true
                    },
                    sets.value, emptyList(), emptyMap(), emptyList(), false, {}, true, true, {}, {}, {}, {},
                    { _, _, _ -> }, {}, { opened.value = it },
                )
            }
        }
        // Scrolling by key brings Set 20 into composition so it can be clicked.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("s20")
        compose.onNodeWithText("Set 20").performClick()
        assertEquals("s20", opened.value)
        assertEquals("s20", saved.third)

        // Newer sets sort above it while the catalog is shown.
        sets.value = (41..60).map { set(it, 2000 + it) } + sets.value
        opened.value = null
        compose.waitForIdle()
        compose.onNodeWithText("Set 20").assertExists()
        compose.onNodeWithText("Set 60").assertDoesNotExist()
        // restore goes back to false only through the callback passed after it, so this shows the
        // screen reported the restore as done.
        assertFalse(restore.value)
    }
}

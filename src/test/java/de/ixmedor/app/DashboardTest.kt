/*
 * Tests the dashboard in two ways. Inside the full app, the owned counts from preferences are
 * priced, and the total is shown and recorded in PortfolioHistoryStore. Alone, through
 * TestDashboard, it gets one fixed card, a wishlist count and a given history.
 * PortfolioHistoryStore.record and restore are also called directly with explicit timestamps. That
 * checks how points in the same hour are amended, how invalid values are ignored and how a
 * restored point is kept.
 */
package de.ixmedor.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class DashboardTest {
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    // The manifest that Robolectric reads lacks ui-test-manifest's activity; it is registered
    // before the rule starts it.
    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /**
     * A getter, so each use asks the activity again; remember inside setContent pins a single
     * instance for the app.
     */
    private val prefs get() = composeRule.activity.getSharedPreferences("collection-v2", Context.MODE_PRIVATE)

    @Test
    fun dashboardShowsAndRecordsTheValueOfTheOwnedCards() {
        // Two Glurak at 180 € and one Pikachu at 2 € (lowest prices of the stand-in).
        prefs.edit().putInt("c_base1-4", 2).putInt("c_base1-58", 1).commit()
        composeRule.setContent {
            CardCaseApp(
                composeRule.activity, remember { prefs }, false, rememberCoroutineScope(),
                remember { mutableStateOf(false) }, remember { mutableStateOf(true) },
            )
        }
        // 2 × 180 € + 1 × 2 € = 362 €, shown in German number format.
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("362,00 €").fetchSemanticsNodes().isNotEmpty() }
        // The last recorded history point holds the same total.
        assertEquals(362.0, PortfolioHistoryStore(prefs).load().last().value, 0.001)
        composeRule.onNodeWithContentDescription("Sammlung").performClick()
        composeRule.onNodeWithText("Sammlung speichern").assertIsEnabled()
    }

    @Test
    fun menuSaveEntriesFollowTheCounts() {
        // Snapshot state read in setContent, so assigning it recomposes the dashboard with the new
        // count.
        var wishlistCount by mutableStateOf(0)
        composeRule.setContent { TestDashboard(wishlistCount = wishlistCount) }
        composeRule.onNodeWithContentDescription("Sammlung").performClick()
        // With nothing owned and no wishes, all three save and send entries are disabled.
        composeRule.onNodeWithText("Sammlung speichern").assertIsNotEnabled()
        composeRule.onNodeWithText("Sammlung senden").assertIsNotEnabled()
        composeRule.onNodeWithText("Wunschliste speichern").assertIsNotEnabled()
        // A wish alone is enough to save the collection file.
        wishlistCount = 1
        composeRule.onNodeWithText("Sammlung speichern").assertIsEnabled()
        composeRule.onNodeWithText("Wunschliste speichern").assertIsEnabled()
    }

    @Test
    fun valueChangeIsMeasuredFromTheFirstPointOfThePeriod() {
        val now = System.currentTimeMillis()
        val day = 86_400_000L
        // Points 10 days and 2 days ago, at 100 € and 150 €; with history given, TestDashboard
        // owns one card at 200 €, which is the current value.
        val history = listOf(PortfolioSnapshot(now - 10 * day, 100.0), PortfolioSnapshot(now - 2 * day, 150.0))
        composeRule.setContent { TestDashboard(history = history) }
        composeRule.onNodeWithText("200,00 €").assertExists()
        // The month period starts from its first point, 100 €: 200 − 100 = +100 €, or +100,0 %.
        composeRule.onNodeWithText("1M: +100,00 € (+100,0 %)").assertExists()
        composeRule.onNodeWithText("7T").performClick()
        // Over seven days the first point is 150 €: +50 € is +33,3 %.
        composeRule.onNodeWithText("7T: +50,00 € (+33,3 %)").assertExists()
        composeRule.onNodeWithText("1T").performClick()
        // No point falls within the last day, so no change line is shown for that period.
        composeRule.onAllNodesWithText("1T: ", substring = true).assertCountEquals(0)
    }

    @Test
    fun historyAmendsTheLatestHourAndKeepsARestoredPoint() {
        val store = PortfolioHistoryStore(prefs)
        val hour = 3_600_000L
        store.record(10.0, now = hour)
        // Half an hour later, in the same hour, the value is amended in place and keeps the first
        // timestamp.
        assertEquals(listOf(PortfolioSnapshot(hour, 12.0)), store.record(12.0, now = hour + hour / 2))
        // Two hours on, a second point is added.
        assertEquals(2, store.record(15.0, now = 3 * hour).size)
        // A NaN value is not recorded; the list stays at two.
        assertEquals(2, store.record(Double.NaN, now = 4 * hour).size)
        // replace = false adds the restored point to the existing two.
        store.restore(listOf(PortfolioSnapshot(5 * hour, 20.0)), replace = false)
        // The restored point is neither repeated nor overwritten by the next recordings.
        assertEquals(3, store.record(20.0, now = 5 * hour + 60_000).size)
        // The last two values are 20 and 21, so the restored point stays and the new value is
        // added after it.
        assertEquals(listOf(20.0, 21.0), store.record(21.0, now = 5 * hour + 120_000).takeLast(2).map { it.value })
    }

    @androidx.compose.runtime.Composable
    private fun TestDashboard(wishlistCount: Int = 0, history: List<PortfolioSnapshot> = emptyList()) {
        val card = CardItem("base1-4", "4", "Glurak", "base1", "Basis", null, lowPrice = 200.0)
        // Something is owned only when a history is given, so the menu test starts with an empty
        // collection.
        val owned = if (history.isEmpty()) emptyMap() else mapOf(card.id to 1)
        Dashboard(
            composeRule.activity, listOf(card), emptyList(), emptyList(), owned, false, false, null, history, "1.0",
            wishlistCount, 0, false, {}, false, false, {}, {}, {}, {}, {}, {}, {}, {}, {}, { _, _ -> }, {},
        )
    }
}

/*
 * Covers a card's owned copies both through the UI and through the top-level functions
 * replaceCopy, removeCopy, change and wish. Every test uses the "collection-v2" preferences of the
 * test application and reads its keys directly: "c_" plus the card id holds the owned count, "w_"
 * plus the id holds the wish, and CollectionCopyStore.KEY holds the copy details. The UI test runs
 * the full app against the catalog stub and finds Glurak by search. The other tests build
 * MutableStates by hand and check the state and the preferences after each call.
 */
package de.ixmedor.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CardCopiesTest {
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * This is the same file that CardCaseApp receives, so whatever the app writes can be read back
     * here.
     */
    private val prefs: SharedPreferences = ApplicationProvider.getApplicationContext<Application>()
        .getSharedPreferences("collection-v2", Context.MODE_PRIVATE)

    @Test
    fun plusAddsThePickedCopyAndMinusRemovesTheChosenOne() {
        compose.setContent {
            CardCaseApp(
                compose.activity, prefs, false, rememberCoroutineScope(),
                remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
            )
        }
        compose.onNodeWithText("Katalog").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("Glurak")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Glurak hinzufügen")).fetchSemanticsNodes().isNotEmpty()
        }

        // The first copy gets condition Near Mint and finish Holo. The second is confirmed without
        // choosing anything, so it counts as a copy without details.
        compose.onNodeWithContentDescription("Glurak hinzufügen").performScrollTo().performClick()
        compose.onNodeWithText("Near Mint (NM)").performClick()
        compose.onNodeWithText("Holo").performScrollTo().performClick()
        compose.onNodeWithText("Hinzufügen").performClick()
        // A second copy without details.
        compose.onNodeWithContentDescription("Glurak hinzufügen").performScrollTo().performClick()
        compose.onNodeWithText("Hinzufügen").performClick()
        compose.waitForIdle()

        // The two copies raise the stored count to 2, and only the described copy is listed with
        // its short label.
        assertEquals(2, prefs.getInt("c_base1-4", 0))
        assertTrue(prefs.contains(CollectionCopyStore.KEY))
        compose.onNodeWithText("NM · Holo ×1").assertExists()

        // With two different copies, minus asks which one to remove and lists each with its count.
        // Picking the described copy leaves only the one without details.
        compose.onNodeWithContentDescription("Glurak entfernen").performScrollTo().performClick()
        compose.onNodeWithText("Ohne Angabe ×1").assertExists()
        compose.onNodeWithText("Near Mint (NM) · Holo ×1").performClick()
        compose.waitForIdle()

        // The count drops to 1, and the short label of the removed copy no longer appears on
        // screen.
        assertEquals(1, prefs.getInt("c_base1-4", 0))
        assertEquals(0, compose.onAllNodes(hasText("NM · Holo ×1")).fetchSemanticsNodes().size)
    }

    @Test
    fun replacingACopyKeepsTheCount() {
        val owned = mutableStateOf(mapOf("base1-4" to 2))
        val nearMint = CardCopy(CardCondition.NEAR_MINT, CardFinish.HOLO)
        val copies = mutableStateOf(mapOf("base1-4" to mapOf(nearMint to 1)))

        // Replacing swaps one copy for another without changing the count: 2 owned before and 2
        // after, while the Near Mint Holo entry becomes a Poor one.
        replaceCopy(owned, copies, prefs, "base1-4", nearMint, CardCopy(CardCondition.POOR))
        assertEquals(2, owned.value["base1-4"])
        assertEquals(mapOf(CardCopy(CardCondition.POOR) to 1), copies.value["base1-4"])

        // The copy without details gets some; the described one stays.
        replaceCopy(owned, copies, prefs, "base1-4", CardCopy(), nearMint)
        assertEquals(2, owned.value["base1-4"])
        assertEquals(mapOf(CardCopy(CardCondition.POOR) to 1, nearMint to 1), copies.value["base1-4"])
        // The preferences hold 2 as well, so the count reaches storage even though it did not
        // change.
        assertEquals(2, prefs.getInt("c_base1-4", 0))
    }

    @Test
    fun removingTheLastCopyForgetsTheCardAndMinusWithoutCopiesOpensNothing() {
        val owned = mutableStateOf(mapOf("base1-4" to 1))
        val copies = mutableStateOf(mapOf("base1-4" to mapOf(CardCopy(finish = CardFinish.HOLO) to 1)))
        // Removing the only copy clears the card from both maps and deletes its preference key
        // instead of storing 0.
        removeCopy(copies, owned, prefs, "base1-4", CardCopy(finish = CardFinish.HOLO))
        assertFalse("base1-4" in owned.value)
        assertFalse("base1-4" in copies.value)
        assertFalse(prefs.contains("c_base1-4"))

        val adding = mutableStateOf<String?>(null)
        val removing = mutableStateOf<String?>(null)
        // Calling change with -1 on a card that is no longer owned leaves removing null, so no
        // removal choice opens. Calling it with +1 sets adding to the card id.
        change(owned, adding, removing, "base1-4", -1)
        assertNull(removing.value)
        change(owned, adding, removing, "base1-4", 1)
        assertEquals("base1-4", adding.value)
    }

    @Test
    fun wishingTogglesAndIsStored() {
        val wished = mutableStateOf(emptyMap<String, Boolean>())
        // wish toggles the entry. The first call stores true in the state and under "w_base1-4".
        // The second removes the entry from both instead of storing false.
        wish(prefs, wished, "base1-4")
        assertEquals(true, wished.value["base1-4"])
        assertTrue(prefs.getBoolean("w_base1-4", false))
        wish(prefs, wished, "base1-4")
        assertNull(wished.value["base1-4"])
        assertFalse(prefs.contains("w_base1-4"))
    }
}

/*
 * Starts the real MainActivity and checks the gate in front of the app against one BetaServiceStub
 * shared by every test in the class. The stub is started and its address set as a system property
 * before the first test, and both are undone after the last one. Each test waits up to 10 seconds
 * for gate texts to appear.
 */
package de.ixmedor.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app starts with the splash, then the beta gate, which only the beta service opens. */
@RunWith(AndroidJUnit4::class)
class BetaGateTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startShowsSplashThenGateAsksForCodeWhenNoneIsStored() {
        // With the clock paused, the first frame stays on screen so the splash can be checked.
        // Turning autoAdvance back on lets the app move on to the gate.
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithContentDescription("Card Case startet").assertExists()
        composeRule.mainClock.autoAdvance = true
        waitForText("Aktivierungscode")
        composeRule.onNodeWithContentDescription("Card Case startet").assertDoesNotExist()
        // Freischalten stays disabled while the code field is empty.
        composeRule.onNodeWithText("Freischalten").assertIsNotEnabled()
        // Without a stored code there is nothing to check again.
        composeRule.onNodeWithText("Erneut prüfen").assertDoesNotExist()

        composeRule.onNodeWithText("Datenschutz & Hilfe").performClick()
        composeRule.onNodeWithText("Beta-Freigabe").assertExists()
        composeRule.onNodeWithText("Schließen").performClick()
        composeRule.onNodeWithText("Beta-Freigabe").assertDoesNotExist()
    }

    @Test
    fun refusedActivationShowsRefusalAndStoresNoCode() {
        waitForText("Aktivierungscode")
        // The code is typed with surrounding spaces. The stub refuses it, after which no code may
        // be stored and the collection screen must not appear.
        composeRule.onNodeWithText("Aktivierungscode").performTextInput("  BETA-2026-TEST  ")
        composeRule.onNodeWithText("Freischalten").performClick()

        waitForText("Code ungültig, bereits vergeben oder deaktiviert.")
        assertFalse(BetaAccessClient(composeRule.activity).hasCode())
        composeRule.onNodeWithText("Sammlungswert").assertDoesNotExist()
    }

    companion object {
        private lateinit var stub: BetaServiceStub

        @JvmStatic
        @BeforeClass
        fun startStub() {
            stub = BetaServiceStub.start()
            System.setProperty("cardcase.beta.url", stub.url)
        }

        @JvmStatic
        @AfterClass
        fun stopStub() {
            stub.close()
            System.clearProperty("cardcase.beta.url")
        }
    }
}

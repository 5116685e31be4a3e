/*
 * Runs the full CardCaseApp in a plain ComponentActivity against two local stubs: TcgdexStubRule
 * for the card catalog, and a BetaServiceStub whose address reaches the app through a system
 * property. setUp runs before each test's startApp, so the property is already set when the app
 * composes. The tests then drive the app through the bottom bar, the feedback dialog or an offline
 * start. tearDown closes the stub and clears the property, so later tests do not see an old
 * address.
 */
package de.ixmedor.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app behind the gate, as MainActivityContent shows it once access is Allowed. */
@RunWith(AndroidJUnit4::class)
class AppShellTest {
    /**
     * With order 0 the catalog stub is the outer rule, so it is running before the compose rule
     * starts the activity and stays up until the activity is gone.
     */
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var beta: BetaServiceStub

    @Before
    fun setUp() {
        beta = BetaServiceStub.start()
        System.setProperty("cardcase.beta.url", beta.url)
    }

    /**
     * The preferences file name matches the one the collection tests read. Accessibility mode
     * starts off.
     */
    private fun startApp() {
        composeRule.setContent {
            val activity = composeRule.activity
            CardCaseApp(
                context = activity,
                preferences = remember { activity.getSharedPreferences("collection-v2", Context.MODE_PRIVATE) },
                hasTabletClass = false,
                scope = rememberCoroutineScope(),
                accessibilityMode = remember { mutableStateOf(false) },
                tabletModeEnabled = remember { mutableStateOf(true) },
            )
        }
    }

    @After
    fun tearDown() {
        beta.close()
        System.clearProperty("cardcase.beta.url")
    }

    /**
     * Matching only selectable nodes finds the bottom-bar tab even when a screen heading shows the
     * same text.
     */
    private fun tab(label: String) = composeRule.onNode(hasText(label) and isSelectable())

    /**
     * The back press runs on the UI thread, where the dispatcher calls the app's back handlers.
     */
    private fun back() = composeRule.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun bottomBarSwitchesScreensAndBackReturnsToPreviousOne() {
        startApp()
        composeRule.onNodeWithText("Sammlungswert").assertExists()
        // A second tap on the shown tab adds no step to go back through.
        tab("Katalog").performClick()
        // The second tap on Katalog is the one that must not add a history entry, as the back
        // presses below check.
        tab("Katalog").performClick()
        composeRule.onNodeWithText("Name, Set oder Nummer (z. B. 4/102)").performTextInput("xyz")
        tab("Sets").performClick()
        composeRule.onNodeWithText("Nur gesammelte Sets").assertExists()
        tab("Wunschliste").performClick()
        // Wunschliste is both the tab label and the screen heading, so leaving out selectable
        // nodes finds the heading.
        composeRule.onNode(hasText("Wunschliste") and !isSelectable()).assertExists()
        tab("Scanner").performClick()
        composeRule.onNodeWithText("Kamera erlauben").assertExists()

        // Back presses undo the visits in reverse order: Scanner to Wunschliste, then Sets, then
        // Katalog, then Übersicht. If the double tap had added an entry, the fourth press would
        // still show Katalog.
        back()
        tab("Wunschliste").assertIsSelected()
        back()
        back()
        // The catalog comes back with the search it was left with.
        tab("Katalog").assertIsSelected()
        composeRule.onNode(hasSetTextAction() and hasText("xyz")).assertExists()
        back()
        tab("Übersicht").assertIsSelected()
        composeRule.onNodeWithText("Sammlungswert").assertExists()
    }

    @Test
    fun feedbackWithoutActivationIsNotSent() {
        startApp()
        composeRule.onNodeWithText("Feedback senden").performClick()
        composeRule.onNodeWithText("Nachricht").performTextInput("Der Scanner erkennt keine Promo-Karten.")
        // Both the opening button and the dialog's send button read "Feedback senden". The
        // ancestor check picks the one inside the dialog, which is scrolled into view before the
        // click.
        composeRule.onNode(hasText("Feedback senden") and hasAnyAncestor(isDialog())).performScrollTo().performClick()

        // Sending is asynchronous, so the test waits up to 10 seconds for the refusal text. No
        // activation code was ever entered in this test.
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodesWithText("Beta-Freigabe fehlt. Bitte erneut freischalten.").fetchSemanticsNodes().isNotEmpty()
        }
        // The form stays, so the message can be sent again once access is back.
        composeRule.onNodeWithText("Der Scanner erkennt keine Promo-Karten.").assertExists()
    }

    @Test
    fun withoutCatalogOrCacheTheBuiltInOfflineCardsAreShown() {
        // Closing the stub before the start leaves the app with no reachable server, and the test
        // waits for the load error text before going on.
        tcgdex.stub.close()
        startApp()
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodesWithText("Katalog konnte nicht geladen werden", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        tab("Katalog").performClick()
        // The catalog's count text must equal the size of the built-in offline list, which shows
        // that exactly those cards are listed.
        composeRule.onNodeWithText("${CatalogRepository.offlineCards.size} Karten").assertExists()
    }
}

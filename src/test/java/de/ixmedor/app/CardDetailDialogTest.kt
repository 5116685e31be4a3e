/*
 * Opens Glurak's detail dialog through the full app against the catalog stub and checks the price
 * refresh and the external search buttons. Every test calls openGlurak first: it sets the content,
 * searches the catalog, clicks the result row and waits until the refresh button shows. The price
 * test counts the stub's requests to the German card endpoint. The link test reads the intents the
 * activity started through Robolectric's shadow.
 */
package de.ixmedor.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CardDetailDialogTest {
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * This is the file the app writes the price check time into, so the test can read it back.
     */
    private val prefs: SharedPreferences = ApplicationProvider.getApplicationContext<Application>()
        .getSharedPreferences("collection-v2", Context.MODE_PRIVATE)

    private fun openGlurak() {
        compose.setContent {
            CardCaseApp(
                compose.activity, prefs, false, rememberCoroutineScope(),
                remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
            )
        }
        compose.onNodeWithText("Katalog").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("Glurak")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Glurak")).fetchSemanticsNodes().isNotEmpty() }
        // The search field also holds the text Glurak, so matching a node without a text action
        // picks the result row.
        compose.onNode(hasText("Glurak") and !hasSetTextAction()).performClick()
        // Opening loads the card's details; the refresh button is free again afterwards.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Preise aktualisieren")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun refreshShowsThePricesFromTcgdexAndKeepsTheCheck() {
        openGlurak()
        // Requests served while the dialog opened are counted first, so the later check shows that
        // the refresh asked the server again instead of reusing the details already loaded.
        val served = tcgdex.stub.requests.count { it == "/v2/de/cards/base1-4" }
        compose.onNodeWithText("Preise aktualisieren").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Preise aktualisiert.")).fetchSemanticsNodes().isNotEmpty() }

        assertTrue(tcgdex.stub.requests.count { it == "/v2/de/cards/base1-4" } > served)
        compose.onNodeWithText("Cardmarket-Trend").assertExists()
        // These are the trend price and the 30-day average that the stub serves for base1-4 (295.5
        // and 320.0), shown with a decimal comma and a euro sign.
        compose.onNodeWithText("295,50 €").assertExists()
        compose.onNodeWithText("30-Tage-Durchschnitt").assertExists()
        compose.onNodeWithText("320,00 €").assertExists()
        // A refresh stores its time under price_checked_at_ plus the card id, and the dialog shows
        // that time.
        assertTrue(prefs.contains("price_checked_at_base1-4"))
        compose.onNode(hasText("Zuletzt geprüft:", substring = true)).assertExists()
    }

    @Test
    fun cardmarketAndEbayButtonsOpenTheCardsSearch() {
        openGlurak()
        // Robolectric records started activities instead of launching them, and
        // nextStartedActivity hands each one back in the order it was started.
        val activity = shadowOf(compose.activity)

        compose.onNode(hasText("Auf Cardmarket", substring = true)).performScrollTo().performClick()
        val cardmarket = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, cardmarket.action)
        // Only the host is checked here. The search string must end with the card number after a
        // space.
        assertEquals("www.cardmarket.com", cardmarket.data?.host)
        // No product id from TCGdex: a search for set and number.
        assertTrue(cardmarket.data!!.getQueryParameter("searchString")!!.endsWith(" 4"))

        compose.onNodeWithText("eBay-Angebote suchen").performScrollTo().performClick()
        val offers = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, offers.action)
        // Both eBay searches put the German card name into _nkw. The sold view differs only in
        // that LH_Sold is set to 1.
        assertTrue(offers.data!!.getQueryParameter("_nkw")!!.contains("Glurak"))

        compose.onNodeWithText("bereits verkaufte eBay-Karten ansehen").performScrollTo().performClick()
        val sold = activity.nextStartedActivity
        assertTrue(sold.data!!.getQueryParameter("_nkw")!!.contains("Glurak"))
        assertEquals("1", sold.data!!.getQueryParameter("LH_Sold"))
    }
}

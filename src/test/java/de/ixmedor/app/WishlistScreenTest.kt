/*
 * Tests the wishlist through the whole app on a 720 by 1400 dp screen. Cards are wished from their
 * catalog details, shown and removed on the wishlist tab, and sent as plain text or as a CSV file
 * shared by content URI. Wishes live in the "collection-v2" preferences under the key w_ plus the
 * card id, which tests seed or count. Before each test, forgetFileProviderRoots clears
 * FileProvider's cached roots, so the CSV share resolves against this test's cache directory.
 */
package de.ixmedor.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w720dp-h1400dp")
class WishlistScreenTest {
    /**
     * Order 0 sets the catalog URL before the compose rule launches the activity and keeps the
     * stub running until the activity is done.
     */
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Read from the application context, so the tests can seed wishes before any activity exists.
     */
    private val prefs by lazy { context.getSharedPreferences("collection-v2", Context.MODE_PRIVATE) }

    @Before
    fun setUp() {
        forgetFileProviderRoots()
    }

    /** The app behind the beta gate, on the given tab. */
    private fun startApp(tab: String) {
        compose.setContent {
            CardCaseApp(
                compose.activity, prefs, false, rememberCoroutineScope(),
                remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
            )
        }
        // The tab is chosen by its label plus isSelectable, which keeps it apart from other nodes
        // with the same text.
        compose.onNode(hasText(tab) and isSelectable()).performClick()
    }

    /** Waits for a card's tile, which shows once the catalog has loaded from the stand-in. */
    private fun tile(name: String): SemanticsMatcher {
        // The search field also holds the typed name and may be clickable, so excluding nodes with
        // a set-text action leaves only card tiles.
        val tile = hasText(name) and hasClickAction() and !hasSetTextAction()
        // Polls up to 10 seconds for the catalog to arrive from the stub.
        compose.waitUntil(10_000) { compose.onAllNodes(tile).fetchSemanticsNodes().isNotEmpty() }
        return tile
    }

    /** Wishes a card the way the app does: found in the catalog, opened, wished in its details. */
    private fun wishInCatalog(name: String) {
        // The search field is the only node with a set-text action; onNode would fail if there
        // were more than one.
        compose.onNode(hasSetTextAction()).performTextReplacement(name)
        // Several tiles can match one name, so the first is opened.
        compose.onAllNodes(tile(name)).onFirst().performClick()
        compose.onNodeWithText("Auf die Wunschliste").performClick()
        // The button changing its label confirms the wish took effect before the details close.
        compose.onNodeWithText("Von der Wunschliste entfernen").assertExists()
        compose.onNodeWithText("Schließen").performClick()
    }

    @Test
    fun wishedCardsShowOnTheWishlistAndUnwishingRemovesOne() {
        startApp("Katalog")
        wishInCatalog("Glurak")
        wishInCatalog("Pikachu")

        compose.onNode(hasText("Wunschliste") and isSelectable()).performClick()
        // The count on the wishlist tab follows the two wishes just made.
        compose.onNodeWithText("2 Karten").assertExists()
        compose.onNodeWithText("Glurak").assertExists()
        compose.onNodeWithText("Pikachu").assertExists()

        // Each wished card has its own remove button, told apart by a content description that
        // starts with the card name.
        compose.onNodeWithContentDescription("Glurak von Wunschliste entfernen").performClick()
        compose.onNodeWithText("1 Karten").assertExists()
        compose.onNodeWithText("Glurak").assertDoesNotExist()
        compose.onNodeWithText("Pikachu").assertExists()
        // The stored wishlist keeps only the remaining card.
        assertEquals(1, prefs.all.keys.count { it.startsWith("w_") })
    }

    @Test
    fun sendingAsTextAndAsCsvListsTheWishedCards() {
        // Two wishes are seeded directly, bypassing the catalog. The assertions below expect the
        // catalog to name base1-4 Glurak and base1-58 Pikachu.
        prefs.edit().putBoolean("w_base1-4", true).putBoolean("w_base1-58", true).commit()
        startApp("Wunschliste")
        // Waiting for a tile makes sure the catalog has loaded, so the shared text can carry card
        // names.
        tile("Pikachu")
        val activity = shadowOf(compose.activity)

        compose.onNodeWithContentDescription("Wunschliste als Text senden").performClick()
        // Each send starts a chooser, and sharedIntent unwraps the intent inside it.
        val text = activity.nextStartedActivity.sharedIntent()
        assertEquals("text/plain", text.type)
        val body = text.getStringExtra(Intent.EXTRA_TEXT)!!
        // Bisaflor must be absent because it is not wished; the message is passed so a failure
        // shows the whole text.
        assertTrue(body, "2 Karten" in body && "Glurak" in body && "Pikachu" in body && "Bisaflor" !in body)

        compose.onNodeWithContentDescription("Wunschliste als CSV senden").performClick()
        // The CSV share may start only after a delay, so its start is polled for up to 10 seconds.
        compose.waitUntil(10_000) { activity.peekNextStartedActivity() != null }
        val csv = activity.nextStartedActivity.sharedIntent()
        assertEquals("text/csv", csv.type)
        @Suppress("DEPRECATION")
        val stream = csv.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI must carry the app's FileProvider authority and the exports path. That is why
        // the file is read from cacheDir/exports under the same last segment.
        assertEquals("content://de.ixmedor.app.fileprovider/exports/${stream.lastPathSegment}", stream.toString())
        val rows = File(context.cacheDir, "exports/${stream.lastPathSegment}").readLines()
        // One header row plus one row per wished card. Each row starts with the quoted card id
        // followed by a semicolon.
        assertEquals(3, rows.size)
        assertTrue(rows[1], rows[1].startsWith("\"base1-4\";") && rows[2].startsWith("\"base1-58\";"))
    }

    private fun Intent.sharedIntent(): Intent {
        // Fails unless the started activity is a chooser; the share intent itself travels in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, action)
        @Suppress("DEPRECATION")
        return getParcelableExtra(Intent.EXTRA_INTENT)!!
    }
}

/**
 * FileProvider keeps the roots it resolved in a static map, which outlives a test's own data
 * directory when Robolectric reuses its sandbox.
 */
internal fun forgetFileProviderRoots() =
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        .let { (it.get(null) as MutableMap<*, *>).clear() }

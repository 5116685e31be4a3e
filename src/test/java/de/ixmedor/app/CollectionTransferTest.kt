/*
 * Tests saving, sending and importing the collection as CSV, through the app's menu and its
 * document picker or share chooser, and by calling the exporter, importer and apply functions
 * directly. Tests seed the "collection-v2" preferences: counts under "c_" keys, wishes under "w_",
 * plus custom sets and portfolio history through their stores. They then run the app and compare
 * what ends up stored. Picker results are answered through the activity's shadow. Waits idle the
 * main looper, because the app's scope resumes there. A generation counter keyed around the app
 * restarts it from cleared preferences without a new activity.
 */
package de.ixmedor.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w720dp-h1400dp")
class CollectionTransferTest {
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs by lazy { context.getSharedPreferences("collection-v2", Context.MODE_PRIVATE) }
    /**
     * One cache file serves both as the picker's chosen target and as a hand-written import file.
     */
    private val file by lazy { File(context.cacheDir, "sammlung.csv") }
    /**
     * generation is snapshot state read by key(), so raising it discards everything the app
     * remembered and composes it fresh.
     */
    private val generation = mutableIntStateOf(0)

    /**
     * The app behind the beta gate; raising generation starts it anew from the preferences. Its
     * scope resumes on the main thread, as an activity's does (the test's own effect dispatcher
     * would resume after the file work on a background thread).
     */
    private fun startApp() {
        compose.setContent {
            key(generation.intValue) {
                // The two state flags both start false; the scope is given Dispatchers.Main so
                // continuations land on the looper that waitFor idles.
                CardCaseApp(
                    compose.activity, prefs, false, rememberCoroutineScope { Dispatchers.Main },
                    remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
                )
            }
        }
    }

    /**
     * Opens the collection menu, then waits until the entry exists and is enabled, since a click
     * on a disabled entry would do nothing.
     */
    private fun menu(entry: String) {
        compose.onNodeWithContentDescription("Sammlung").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(entry) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(entry).performClick()
    }

    /** Answers the document picker that the app started with the given file. */
    private fun pick(file: File): Intent {
        // nextStartedActivityForResult takes the request the app started, and receiveResult
        // answers it with RESULT_OK and the file's Uri. The request is returned so callers can
        // check the title the app suggested.
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult.intent
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return request
    }

    /** Waits while the main looper runs what the app's scope posts to it. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll first runs what is queued on the main looper, so work the app posted there can
        // make the condition true.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * The latest toast must match exactly; an earlier toast with the same text would also satisfy
     * it.
     */
    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * A snapshot of everything the import touches: the raw count and wish entries, the custom sets
     * and the history. Two equal snapshots mean a full round trip.
     */
    private fun storedCollection(): List<Any> = listOf(
        prefs.all.filterKeys { it.startsWith("c_") || it.startsWith("w_") },
        CustomSetStore(prefs).load(),
        PortfolioHistoryStore(prefs).load(),
    )

    /**
     * Every helper card belongs to set base1, named "Basis".
     */
    private fun card(id: String, localId: String, name: String) =
        CardItem(id = id, localId = localId, name = name, setId = "base1", setName = "Basis", imageUrl = null)

    @Test
    fun savedCollectionComesBackIntoAnEmptyAppByMerging() {
        // Two Glurak copies, one Pikachu and one wish for base1-15; commit writes synchronously,
        // so the app reads them when it starts.
        prefs.edit().putInt("c_base1-4", 2).putInt("c_base1-58", 1).putBoolean("w_base1-15", true).commit()
        CustomSetStore(prefs).save(listOf(CustomCardSet("custom-set-1", "Feuer", "FEU", listOf("base1-4", "base1-58"), 1_000L)))
        PortfolioHistoryStore(prefs).restore(listOf(PortfolioSnapshot(1_000L, 5.0), PortfolioSnapshot(2_000L, 7.5)), replace = true)
        startApp()
        // Loading the catalog records the collection's value as a third point.
        compose.waitUntil(10_000) { PortfolioHistoryStore(prefs).load().size == 3 }
        menu("Sammlung speichern")
        // The picker request carries a suggested file name through EXTRA_TITLE.
        assertTrue(pick(file).getStringExtra(Intent.EXTRA_TITLE)!!.startsWith("card-case-sammlung-"))
        waitForToast("CSV-Speicherstand exportiert.")
        // Taken after the export toast, so the snapshot holds the same three history points that
        // were written.
        val saved = storedCollection()

        // Clearing the preferences and then raising generation gives an app with an empty
        // collection in the same activity.
        prefs.edit().clear().commit()
        generation.intValue++
        menu("Sammlung importieren/synchronisieren")
        pick(file)
        // The preview counts two distinct cards with 2 + 1 = 3 copies, followed by one wish, one
        // set and three history points.
        waitFor { compose.onAllNodesWithText("2 Karten mit 3 Exemplaren").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("1 Karten auf der Wunschliste").assertExists()
        compose.onNodeWithText("1 eigene Sets").assertExists()
        compose.onNodeWithText("3 Punkte im Sammlungswertverlauf").assertExists()
        // Merging into an empty collection must restore exactly the saved snapshot.
        compose.onNodeWithText("Zusammenführen").performClick()

        assertEquals(saved, storedCollection())
        compose.onNodeWithText("3 Karten in der Sammlung · 2 verschiedene").assertExists()
    }

    @Test
    fun sendingTheCollectionStartsAShareIntentWithTheCsvAttached() {
        forgetFileProviderRoots()
        prefs.edit().putInt("c_base1-4", 2).commit()
        startApp()
        compose.waitUntil(10_000) { PortfolioHistoryStore(prefs).load().isNotEmpty() }
        menu("Sammlung senden")
        val activity = shadowOf(compose.activity)
        // Sending goes through the app's scope, so the test polls until an activity has been
        // started.
        waitFor { activity.peekNextStartedActivity() != null }
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra overload is deprecated but still returns the chooser's
        // wrapped intent.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", share.type)
        // The share intent must grant read access, or the receiving app could not open the content
        // Uri.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The provider serves the cache's exports folder (res/xml/shared_file_paths.xml).
        assertEquals("content://de.ixmedor.app.fileprovider/exports/", stream.toString().substringBeforeLast('/') + "/")
        // The Uri's path begins with the exports folder, so resolving it against cacheDir reaches
        // the written file.
        val rows = File(context.cacheDir, stream.path!!).readLines()
        // Three rows: a header, the one card row (Glurak, quantity 2, not wished) and a closing
        // collection-value row.
        assertEquals(3, rows.size)
        assertTrue(rows[1], rows[1].startsWith("\"Karte\";\"base1-4\";\"Basis\";\"BS\";\"4\";\"Glurak\";\"2\";\"nein\""))
        assertTrue(rows[2], rows[2].startsWith("\"Sammlungswert\";"))
    }

    @Test
    fun mergingKeepsWhatTheFileLacksAndReplacingDropsIt() {
        val cards = listOf(card("base1-4", "4", "Glurak"), card("base1-2", "2", "Turtok"), card("base1-58", "58", "Pikachu"))
        val ids = cards.map { it.id }.toSet()
        // The export holds Glurak ×2, Pikachu ×1 wished, custom set b with Pikachu, and one
        // history point at 2 000.
        val export = CollectionExporter.createCsv(
            context, cards, mapOf("base1-4" to 2, "base1-58" to 1), emptyMap(), mapOf("base1-58" to true),
            listOf(CustomCardSet("custom-set-b", "Neu", "NEU", listOf("base1-58"), 2_000L)), listOf(PortfolioSnapshot(2_000L, 2.0)),
        )
        val full = CollectionImporter.read(context, Uri.fromFile(export), ids)
        // A minimal file with a header and one card row, so its preview carries no wishes, sets or
        // history.
        file.writeText("Karten-ID;Menge\nbase1-4;1\n")
        val cardsOnly = CollectionImporter.read(context, Uri.fromFile(file), ids)

        // Each call clears the preferences and starts from the same state: Glurak ×1, Turtok ×3,
        // Turtok wished, set a and one point at 1 000. It then applies the preview and returns the
        // resulting counts, wishes, set ids and timestamps.
        fun apply(preview: CollectionImportPreview, replace: Boolean): List<Any> {
            prefs.edit().clear().commit()
            val historyStore = PortfolioHistoryStore(prefs)
            val owned = mutableStateOf(mapOf("base1-4" to 1, "base1-2" to 3))
            val wished = mutableStateOf(mapOf("base1-2" to true))
            val sets = mutableStateOf(listOf(CustomCardSet("custom-set-a", "Alt", "ALT", listOf("base1-2"), 1_000L)))
            val history = mutableStateOf(historyStore.restore(listOf(PortfolioSnapshot(1_000L, 1.0)), replace = true))
            val previewState = mutableStateOf<CollectionImportPreview?>(preview)
            applyImportedCollection(
                prefs, CustomSetStore(prefs), historyStore, context, owned, mutableStateOf(emptyMap()), wished, sets,
                history, previewState, preview, replace,
            )
            // Applying must close the preview by setting its state to null.
            assertNull(previewState.value)
            // The in-memory state must match what was persisted, key for key.
            assertEquals(storedCollection(), listOf(
                owned.value.mapKeys { "c_${it.key}" } + wished.value.mapKeys { "w_${it.key}" }, sets.value, history.value,
            ))
            return listOf(owned.value, wished.value.keys, sets.value.map { it.id }, history.value.map { it.timestamp })
        }

        // Merge: the file's Glurak count 2 replaces 1, Turtok ×3 stays, and Pikachu is added.
        // Wishes, sets and history points are combined.
        assertEquals(
            listOf(mapOf("base1-4" to 2, "base1-2" to 3, "base1-58" to 1), setOf("base1-2", "base1-58"), listOf("custom-set-a", "custom-set-b"), listOf(1_000L, 2_000L)),
            apply(full, replace = false),
        )
        // Replace: only the file's contents remain, so Turtok, its wish, set a and the 1 000 point
        // are gone.
        assertEquals(
            listOf(mapOf("base1-4" to 2, "base1-58" to 1), setOf("base1-58"), listOf("custom-set-b"), listOf(2_000L)),
            apply(full, replace = true),
        )
        // A file of card rows only replaces the cards; the wishlist, sets and history it lacks stay.
        assertEquals(
            listOf(mapOf("base1-4" to 1), setOf("base1-2"), listOf("custom-set-a"), listOf(1_000L)),
            apply(cardsOnly, replace = true),
        )
    }

    @Test
    fun unknownCardsAndBrokenRowsAreReportedInThePreview() {
        // Comma-separated rows: Glurak 2, an id not in known, a non-numeric count, a missing id, a
        // missing count, and Glurak again with 3. That gives three skipped rows, one unknown id
        // and one duplicate, and the later 3 wins.
        file.writeText("Karten-ID,Menge\nbase1-4,2\nneo1-1,1\nbase1-58,viele\n,1\nbase1-15\nbase1-4,3\n")
        val preview = mutableStateOf<CollectionImportPreview?>(null)
        val known = hashSetOf("base1-4", "base1-15", "base1-58")
        // runBlocking makes the test wait until the preview has been filled.
        runBlocking { importCollection(context, Uri.fromFile(file), known, preview) }
        val result = preview.value!!
        assertEquals(mapOf("base1-4" to 3), result.quantities)
        assertEquals(listOf("neo1-1"), result.unknownIds)
        assertEquals(3, result.skippedRows)
        assertEquals(1, result.duplicateRows)
        // The dialog is shown alone with no-op callbacks to check how it words the counts.
        compose.setContent { CollectionImportDialog(result, {}, {}, {}) }
        compose.onNodeWithText("1 unbekannte Karten-IDs übersprungen: neo1-1").assertExists()
        compose.onNodeWithText("3 ungültige Zeilen übersprungen").assertExists()
        compose.onNodeWithText("1 doppelte Zeilen, die letzte zählt").assertExists()

        // A file that is no export leaves the preview as it was and says why.
        file.writeText("Name;Preis\nGlurak;100\n")
        runBlocking { importCollection(context, Uri.fromFile(file), known, preview) }
        // assertSame proves the earlier preview object was left in place, not replaced by an equal
        // copy.
        assertSame(result, preview.value)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Das ist keine Card-Case-Exportdatei"))
    }

    @Test
    fun savingASetsMissingCardsWritesExactlyTheCardsNotOwned() {
        // Glurak (4) and Pikachu (58) are owned, so of the Basis set only 2 and 15 are expected as
        // missing.
        prefs.edit().putInt("c_base1-4", 1).putInt("c_base1-58", 2).commit()
        startApp()
        compose.onNode(hasText("Sets") and isSelectable()).performClick()
        // The set list is filled by loading, so the test waits for "Basis"; the name can appear
        // more than once, hence the first match.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Basis").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Basis").onFirst().performClick()
        compose.onNode(hasText("Fehlende speichern", substring = true)).performClick()
        assertTrue(pick(file).getStringExtra(Intent.EXTRA_TITLE)!!.startsWith("card-case-fehlende-karten-basis-"))
        waitForToast("2 fehlende Karten exportiert.")

        // Drops the header and takes the third semicolon-separated field, which keeps its
        // surrounding quotes.
        val numbers = file.readLines().drop(1).map { it.split(';')[2] }
        assertEquals(listOf("\"2\"", "\"15\""), numbers)
    }
}

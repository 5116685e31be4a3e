/*
 * Checks the CSV round trip of the wishlist without any UI. exportWishlist writes to a document
 * URI, and mainActivityUriPicked reads one back into the wished state and the preferences.
 * Robolectric's content resolver shadow serves both URIs from memory, and the toasts the calls
 * raise are read through ShadowToast. One test replaces an existing wishlist from an export with
 * an extra unknown card; the other shows that a file of another kind changes nothing.
 */
package de.ixmedor.app

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class WishlistTransferTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("collection-v2", Context.MODE_PRIVATE)

    private fun card(id: String, localId: String, name: String) =
        CardItem(id = id, localId = localId, name = name, setId = "base1", setName = "Basis", imageUrl = null)

    /** A document the picker hands back: writes are kept, reads answer the given text. */
    private fun document(name: String, content: String? = null): Pair<Uri, ByteArrayOutputStream> {
        // The document name goes into the last path segment, so each name gives its own URI and
        // its own registered streams.
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3A$name")
        val written = ByteArrayOutputStream()
        val resolver = shadowOf(context.contentResolver)
        resolver.registerOutputStream(uri, written)
        // A read supplier is registered only when content is given. Each read gets a fresh stream
        // over the same bytes.
        if (content != null) resolver.registerInputStreamSupplier(uri) { ByteArrayInputStream(content.toByteArray()) }
        return uri to written
    }

    @Test
    fun savingThenImportingGivesBackTheWishlistWithoutUnknownCards() {
        val cards = listOf(card("base1-4", "4", "Glurak"), card("base1-15", "15", "Bisaflor"), card("base1-58", "58", "Pikachu"))
        val (saved, written) = document("wunschliste.csv")
        // base1-15 maps to false, so only Glurak and Pikachu are expected in the export.
        runBlocking { exportWishlist(context, cards, mapOf("base1-4" to true, "base1-15" to false, "base1-58" to true), saved) }
        assertEquals("Wunschliste als CSV exportiert.", ShadowToast.getTextOfLatestToast())

        // The saved file, with a card the catalog does not know, is picked for import; the
        // wishlist kept until then is replaced.
        val file = written.toString(Charsets.UTF_8.name()) + "\"neo1-1\";\"Neo Genesis\";\"1\";\"Unbekannt\";\"ja\"\n"
        val (picked, _) = document("import.csv", file)
        // base1-15 is wished beforehand in both the preferences and the state. The results below
        // then show it was removed, not just left untouched.
        prefs.edit().putBoolean("w_base1-15", true).commit()
        val wished = mutableStateOf(mapOf("base1-15" to true))
        // runBlocking waits for coroutines launched in its scope, so any work the call starts
        // there finishes before the assertions.
        runBlocking { mainActivityUriPicked(this, mutableStateOf(cards), context, prefs, wished, picked) }

        // Two wishes remain: base1-4 and base1-58. base1-15 and neo1-1 are both gone.
        assertEquals(mapOf("base1-4" to true, "base1-58" to true), wished.value)
        assertEquals(setOf("w_base1-4", "w_base1-58"), prefs.all.keys.filter { it.startsWith("w_") }.toSet())
        assertEquals("Wunschliste mit 2 Karten geladen.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFileThatIsNoWishlistLeavesTheWishlistAlone() {
        // The content has a header and a row of another format, with an id the catalog knows, so
        // only the format can make the import refuse it.
        val (picked, _) = document("sammlung.csv", "Karten-ID;Anzahl\nbase1-4;2\n")
        prefs.edit().putBoolean("w_base1-58", true).commit()
        val wished = mutableStateOf(mapOf("base1-58" to true))
        runBlocking { mainActivityUriPicked(this, mutableStateOf(listOf(card("base1-4", "4", "Glurak"))), context, prefs, wished, picked) }

        assertEquals(mapOf("base1-58" to true), wished.value)
        assertTrue(prefs.getBoolean("w_base1-58", false))
        // Only the start of the message is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Das ist keine Card-Case-Wunschlistendatei"))
    }
}

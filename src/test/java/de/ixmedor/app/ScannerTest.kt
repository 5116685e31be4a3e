package de.ixmedor.app

import android.Manifest
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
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
class ScannerTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val cards = listOf(
        CardItem("base1-10", "10", "Mewtu", "base1", "Grundset", null, setOfficialCardCount = 102),
        CardItem("base1-1", "1", "Simsala", "base1", "Grundset", null, setOfficialCardCount = 102),
        CardItem("jungle-10", "10", "Mewtu", "jungle", "Dschungel", null, setOfficialCardCount = 64),
        CardItem("fossil-1", "1", "Aerodactyl", "fossil", "Fossil", null, setOfficialCardCount = 62),
    )

    @Test
    fun recognisedNameAndNumberWithLookAlikesPutTheCardFirst() {
        // "1O/1O2" is how the text recogniser often reads 10/102: O stands for 0.
        val result = CardScannerMatcher(cards).find("MEWTU   KP 60\nSchaden 30\n 1O / 1O2 ")

        assertEquals("base1-10", result.cards.first().id)
        assertEquals("1O/1O2", result.detectedReference)
        // The same number in a set of another size ranks behind.
        assertTrue(result.cards.indexOfFirst { it.id == "jungle-10" } > 0)
    }

    @Test
    fun textMatchingNoCardGivesNoCandidates() {
        val matcher = CardScannerMatcher(cards)

        assertEquals(emptyList<CardItem>(), matcher.find("Energie\nWasser 999/998").cards)
        assertEquals(ScannerLookupResult(emptyList(), null), matcher.find("  \n "))
    }

    @Test
    fun scannerScreenOpensWithoutCameraAndRequestsIt() {
        compose.setContent { ScannerScreen(cards, {}, {}) }

        compose.onNodeWithText("Halte eine Karte mit Name und Nummer vor die Kamera.").assertExists()
        compose.onNodeWithText("Kamera erlauben").assertExists()
        val requested = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in requested.requestedPermissions)
    }
}

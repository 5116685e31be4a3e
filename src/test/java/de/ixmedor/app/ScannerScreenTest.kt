package de.ixmedor.app

import android.Manifest
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ScannerScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun scannerScreenOpensWithoutCameraAndRequestsIt() {
        compose.setContent { ScannerScreen(SCANNER_TEST_CARDS, {}, {}) }

        compose.onNodeWithText("Halte eine Karte mit Name und Nummer vor die Kamera.").assertExists()
        compose.onNodeWithText("Kamera erlauben").assertExists()
        val requested = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in requested.requestedPermissions)
    }
}

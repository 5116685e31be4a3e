/*
 * Checks how ScannerScreen handles the camera permission under Robolectric, in two states. Without
 * the permission, the screen shows its hint and the "Kamera erlauben" button, and the activity has
 * asked for CAMERA. With the permission granted and the manifest's content providers created, the
 * screen ends up showing "Kamera nicht verfügbar" in place of the button. installManifestProviders
 * runs before setContent, so the providers exist by the time the screen composes.
 */
package de.ixmedor.app

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // Robolectric's activity shadow records the last permission request the activity made.
        // This test grants nothing, so any request for CAMERA must come from the screen itself.
        val requested = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in requested.requestedPermissions)
    }

    @Test
    fun scannerScreenWithCameraAllowedShowsThatNoCameraIsAvailable() {
        installManifestProviders()
        // Granting on the application's shadow makes permission checks answer granted, so the
        // screen has no reason to show its request button.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        compose.setContent { ScannerScreen(SCANNER_TEST_CARDS, {}, {}) }

        // The text can appear only after later work, so this polls the semantics tree for up to 10
        // seconds instead of asserting once. onAllNodes does not fail while the text is still
        // missing.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Kamera nicht verfügbar").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Kamera erlauben").assertDoesNotExist()
    }
}

/**
 * Creates the content providers of the packed manifest in their init order, as Android does when
 * the app's process starts; Robolectric leaves them out. Among them is ML Kit's, which sets ML Kit up.
 */
@Suppress("UNCHECKED_CAST")
private fun installManifestProviders() {
    val context = ApplicationProvider.getApplicationContext<Application>()
    // Sorting by descending initOrder creates a provider with initOrder 2 before one with 1. The
    // !! fails the test at once if the package info carries no providers list.
    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers!!
        .sortedByDescending { it.initOrder }
        .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
}

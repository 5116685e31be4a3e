/*
 * Tests both update paths with a release far above version 1.0. The manifest parser returns null
 * for it, and isNewer returns false when the release is compared directly with version 1.0 and
 * code 1.
 */
package de.ixmedor.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** With the app's version pattern, no release counts as newer. */
class AppUpdateRulesTest {
    @Test
    fun noReleaseIsOfferedAsUpdate() {
        val manifest = """{"schemaVersion":1,"enabled":true,"versionName":"9.0","versionCode":90,""" +
            """"downloadUrl":"https://updates.example/downloads/CardCase-9.0.apk","releaseNotes":""}"""
        assertNull(AppUpdateRules.parseManifest(manifest))
        val release = AppRelease("9.0", 90L, "https://updates.example/downloads/CardCase-9.0.apk", "")
        assertFalse(AppUpdateRules.isNewer(release, "1.0", 1L))
    }
}

/*
 * Holds one release's version name, optional code, download link and notes.
 */
package de.ixmedor.app

data class AppRelease(
    val versionName: String,
    val versionCode: Long?,
    val downloadUrl: String,
    val releaseNotes: String,
)

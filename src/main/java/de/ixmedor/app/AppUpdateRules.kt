/*
 * Turns an update manifest JSON string into an AppRelease and decides whether that release
 * supersedes the installed build. parseManifest rejects input that is too long, not schema 1, not
 * enabled, badly versioned, or whose download URL fails the URL check, and turns any exception
 * into null. isNewer then compares version names as numbers through compareVersions and, when the
 * release has a version code, also requires that code to exceed the installed one.
 */
package de.ixmedor.app

import java.net.URI
import org.json.JSONObject

/** Parsing and comparison rules for app update manifests. */
object AppUpdateRules {
    private val versionPattern = Regex("")
    /**
     * Returns null if either name fails versionPattern; otherwise compares part by part as
     * integers, with missing trailing parts counting as 0.
     */
    fun compareVersions(left: String, right: String): Int? {
        if (!versionPattern.matches(left) || !versionPattern.matches(right)) return null
        val a = left.split(*charArrayOf()).map(String::toInt)
        val b = right.split(*charArrayOf()).map(String::toInt)
        for (index in 0 until maxOf(a.size, b.size)) {
            val compare = (a.getOrElse(index) { 0 }).compareTo(b.getOrElse(index) { 0 })
            if (compare != 0) return compare
        }
        return 0
    }

    /**
     * Requires https on the default port, no user info, query or fragment, and a path that embeds
     * exactly the given version; URI parse errors give false.
     */
    fun trustedDownload(url: String, version: String): Boolean = try {
        val uri = URI(url)
        uri.scheme == "https" &&
            uri.host.equals("updates.example", ignoreCase = true) &&
            uri.port in listOf(-1, 443) &&
            uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null &&
            versionPattern.matches(version) && uri.rawPath == "/downloads/CardCase-$version.apk"
    } catch (_: Exception) { false }

    fun parseManifest(raw: String): AppRelease? = try {
        if (raw.length > 16_384) null else {
            val o = JSONObject(raw)
            val schema = o.opt("schemaVersion") as? Number
            val version = o.opt("versionName") as? String
            val url = o.opt("downloadUrl") as? String
            // A missing releaseNotes becomes empty, but a present non-string value gives null and
            // so rejects the manifest.
            val notes = if (o.has("releaseNotes")) o.opt("releaseNotes") as? String else ""
            val codeRaw = if (o.has("versionCode") && !o.isNull("versionCode")) o.opt("versionCode") else null
            val code = (codeRaw as? Number)?.toLong()
            // A present version code must be a whole number in the positive Int range
            val codeCanonical = code != null &&
                code in 1..Int.MAX_VALUE.toLong() &&
                (codeRaw as Number).toDouble() == code.toDouble()
            if (schema?.toDouble() != 1.0 || o.opt("enabled") != true ||
                version == null || !versionPattern.matches(version) ||
                url == null || !trustedDownload(url, version) ||
                notes == null || notes.length > 4_000 ||
                (codeRaw != null && !codeCanonical)
            ) null else AppRelease(version, code, url, notes.trim())
        }
    } catch (_: Exception) { null }
    fun isNewer(release: AppRelease, installedName: String, installedCode: Long): Boolean {
        // A version name that cannot be compared counts as not newer.
        val cmp = compareVersions(release.versionName, installedName) ?: return false
        if (cmp <= 0) return false
        return release.versionCode == null || release.versionCode > installedCode
    }
}

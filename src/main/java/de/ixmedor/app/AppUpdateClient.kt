/*
 * Checks a remote update manifest against the installed app version and returns the newer release,
 * or null. check reads the installed version and fetches the manifest on the IO dispatcher,
 * capping its size. It leaves parsing and version comparison to AppUpdateRules. defer stores a
 * version name and time in private preferences, and check reads them back to hide that release for
 * a day.
 */
package de.ixmedor.app

import android.content.Context
import android.os.Build
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val APP_UPDATE_SERVICE = "https://updates.example/api/update/"

class AppUpdateClient(context: Context) {
    private val appContext = context.applicationContext
    private val preferences =
        appContext.getSharedPreferences("cardcase-updates", Context.MODE_PRIVATE)

    suspend fun check(): AppRelease? = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            @Suppress("DEPRECATION")
            val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            // Without an installed version name there is nothing to compare, so no update is
            // offered.
            val installedName = packageInfo.versionName ?: return@withContext null
            // API 28 and later expose the full 64-bit version code, while older versions only have
            // the int field.
            val installedCode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }

            connection = (URL(APP_UPDATE_SERVICE).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 5_000
                readTimeout = 5_000
                // Redirects are not followed, so a 3xx response fails the status check below.
                instanceFollowRedirects = false
                useCaches = false
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-cache")
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null

            val manifestText = connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(2048)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // Caps the body at 16,384 bytes: with 15,000 bytes held, a 2,048-byte read
                    // gives 17,048 and the check gives up.
                    if (output.size() + read > 16_384) return@withContext null
                    output.write(buffer, 0, read)
                }
                output.toString("UTF-8")
            }
            val release = AppUpdateRules.parseManifest(manifestText) ?: return@withContext null
            if (!AppUpdateRules.isNewer(release, installedName, installedCode)) return@withContext null

            // A release the user deferred stays hidden for one day.
            val deferredVersion = preferences.getString("deferred_version", null)
            val deferredAt = preferences.getLong("deferred_at", 0L)
            val elapsed = System.currentTimeMillis() - deferredAt
            val deferredForOneDay = deferredVersion == release.versionName &&
                elapsed >= 0L && elapsed < 86_400_000L
            if (deferredForOneDay) null else release
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            null
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Overwrites any earlier deferral, so only the last deferred version is hidden.
     */
    fun defer(release: AppRelease) {
        preferences.edit()
            .putString("deferred_version", release.versionName)
            .putLong("deferred_at", System.currentTimeMillis())
            .apply()
    }
}

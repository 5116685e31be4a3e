/*
 * Keeps a per-installation beta access code in a JSON file in no-backup storage, checks or
 * activates that code against a remote HTTP service, and sends feedback tagged with it. check and
 * activate both go through request, which reduces each HTTP outcome to accepted, denied or
 * unreachable, and then map that to a BetaAccessState. read and save are the only code that
 * touches the file. activate stores a new installation id before its first network call, so
 * retries reuse the same id. The code itself is written only after the server accepts it, and all
 * network work runs on Dispatchers.IO.
 */
package de.ixmedor.app

import android.content.Context
import android.util.AtomicFile
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// The beta service's address; the JVM property cardcase.beta.url points it elsewhere.
private fun betaServiceUrl(): String = System.getProperty("cardcase.beta.url", "https://beta.example")

internal class BetaAccessClient(context: Context) {
    private val file = AtomicFile(File(context.noBackupFilesDir, "beta-access.json"))

    // Reads the file on the caller's thread. Returns true only when the record parses, has a valid
    // UUID id and has a non-blank code.
    fun hasCode(): Boolean = read()?.code?.isNotBlank() == true

    suspend fun check(): BetaAccessState = withContext(Dispatchers.IO) {
        val stored = read()
        if (stored == null || stored.code.isBlank()) {
            BetaAccessState.EnterCode()
        } else {
            // On Denied the stored code stays in the file, so hasCode still returns true
            // afterwards.
            when (request("check", stored)) {
                ApiResult.Accepted -> BetaAccessState.Allowed
                ApiResult.Denied -> BetaAccessState.EnterCode("Freigabe nicht aktiv. Bitte einen neuen Code eingeben.")
                ApiResult.Unreachable -> BetaAccessState.Unavailable("Freigabe derzeit nicht prüfbar. Internetverbindung prüfen und erneut versuchen.")
            }
        }
    }

    suspend fun activate(input: String): BetaAccessState = withContext(Dispatchers.IO) {
        val code = input.trim()
        // The limit applies after trimming, so "  abc  " is sent as "abc".
        if (code.isBlank() || code.length > 128) {
            return@withContext BetaAccessState.EnterCode("Bitte einen gültigen Aktivierungscode eingeben.")
        }
        try {
            val existing = read()
            val stored = Stored(
                installationId = existing?.installationId ?: UUID.randomUUID().toString(),
                code = code,
            )
            // Persist the installation id without a code before the first activation attempt.
            if (existing == null) save(stored.copy(code = ""))
            // The request carries the new code, but the file keeps any earlier code unless this
            // call returns Accepted.
            when (request("activate", stored)) {
                ApiResult.Accepted -> {
                    save(stored)
                    BetaAccessState.Allowed
                }
                ApiResult.Denied -> BetaAccessState.EnterCode("Code ungültig, bereits vergeben oder deaktiviert.")
                ApiResult.Unreachable -> BetaAccessState.Unavailable("Freigabeserver nicht erreichbar. Bitte erneut versuchen.")
            }
        } catch (e: Exception) {
            // Reached when save rethrows a write failure; request catches its own errors.
            BetaAccessState.Unavailable("Freigabe konnte auf diesem Gerät nicht gespeichert werden.")
        }
    }

    suspend fun sendFeedback(id: String, name: String, message: String, appVersion: String): FeedbackSendResult = withContext(Dispatchers.IO) {
        val stored = read()
        if (stored == null || stored.code.isBlank()) return@withContext FeedbackSendResult.Error("Beta-Freigabe fehlt. Bitte erneut freischalten.")
        if (name.length > 80) return@withContext FeedbackSendResult.Error("Der Name darf höchstens 80 Zeichen enthalten.")
        if (message.isBlank() || message.length > 1600) return@withContext FeedbackSendResult.Error("Bitte eine Nachricht mit höchstens 1600 Zeichen eingeben.")
        // The id must parse as a UUID, and it is sent to the server unchanged.
        if (runCatching { UUID.fromString(id) }.isFailure) return@withContext FeedbackSendResult.Error("Die Nachricht konnte nicht vorbereitet werden. Bitte das Formular neu öffnen.")
        var connection: HttpURLConnection? = null
        try {
            connection = (URL("${betaServiceUrl()}/api/feedback").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 7_000
                readTimeout = 7_000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                useCaches = false
                // Redirects are not followed, so a 3xx status falls through to the else branch
                // below.
                instanceFollowRedirects = false
            }
            val body = JSONObject()
                .put("id", id)
                .put("code", stored.code)
                .put("installationId", stored.installationId)
                .put("name", name.trim())
                .put("message", message.trim())
                .put("appVersion", appVersion)
                .toString()
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            when (val status = connection.responseCode) {
                in 200..299 -> {
                    val responseBody = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    // A 2xx reply without "saved": true counts as failure. A body that is not JSON
                    // throws and ends in the catch below.
                    if (JSONObject(responseBody).optBoolean("saved", false)) FeedbackSendResult.Stored
                    else FeedbackSendResult.Error("Der Server hat das Speichern nicht bestätigt. Bitte erneut versuchen.")
                }
                401, 403 -> FeedbackSendResult.Error("Beta-Freigabe nicht mehr aktiv. Bitte Freigabe prüfen.")
                429 -> FeedbackSendResult.Error("Zu viele Nachrichten. Bitte später erneut versuchen.")
                400 -> FeedbackSendResult.Error("Nachricht abgelehnt. Bitte Namen und Nachricht prüfen.")
                else -> FeedbackSendResult.Error("Server derzeit nicht erreichbar. Nachricht bleibt hier im Formular.")
            }
        } catch (e: Exception) {
            FeedbackSendResult.Error("Senden oder Bestätigung fehlgeschlagen. Bitte erneut versuchen; deine Nachricht bleibt im Formular.")
        } finally {
            connection?.disconnect()
        }
    }

    // Sends the code and installation id to the given endpoint and never throws: any exception
    // becomes Unreachable.
    private fun request(path: String, stored: Stored): ApiResult {
        var connection: HttpURLConnection? = null
        return try {
            connection = (URL("${betaServiceUrl()}/api/$path").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 5_000
                readTimeout = 5_000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                useCaches = false
                instanceFollowRedirects = false
            }
            val body = JSONObject()
                .put("code", stored.code)
                .put("installationId", stored.installationId)
                .toString()
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            when (connection.responseCode) {
                in 200..299 -> {
                    val response = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    val json = JSONObject(response)
                    // "active" takes precedence over "ok". For example, {"active":false,"ok":true}
                    // gives Denied, {"ok":true} gives Accepted and {} gives Denied.
                    val active = if (json.has("active")) json.optBoolean("active", false) else json.optBoolean("ok", false)
                    if (active) ApiResult.Accepted else ApiResult.Denied
                }
                // Every other status, including 429, 3xx and 5xx, counts as Unreachable, so check
                // reports it as a temporary problem rather than asking for a new code.
                400, 401, 403 -> ApiResult.Denied
                else -> ApiResult.Unreachable
            }
        } catch (e: Exception) {
            ApiResult.Unreachable
        } finally {
            connection?.disconnect()
        }
    }

    // A missing file, invalid JSON or an absent installationId all yield null. An absent code
    // becomes an empty string through optString.
    private fun read(): Stored? = runCatching {
        val json = JSONObject(file.openRead().bufferedReader(Charsets.UTF_8).use { it.readText() })
        val id = json.getString("installationId")
        // Because runCatching is inline, this return leaves read itself with null when the stored
        // id is not a UUID.
        if (runCatching { UUID.fromString(id) }.isFailure) return null
        Stored(id, json.optString("code"))
    }.getOrNull()

    // AtomicFile replaces the file only on finishWrite. failWrite discards the partial output, and
    // the exception is rethrown to activate's catch.
    private fun save(stored: Stored) {
        val output = file.startWrite()
        try {
            output.write(
                JSONObject()
                    .put("installationId", stored.installationId)
                    .put("code", stored.code)
                    .toString()
                    .toByteArray(Charsets.UTF_8)
            )
            file.finishWrite(output)
        } catch (exception: Exception) {
            file.failWrite(output)
            throw exception
        }
    }

    // code may be the empty string that activate writes as a placeholder before the first
    // successful activation.
    private data class Stored(val installationId: String, val code: String)
    private sealed interface ApiResult { data object Accepted : ApiResult; data object Denied : ApiResult; data object Unreachable : ApiResult }
}

/*
 * Stand-in for the beta-access service (activation, check, feedback), for tests only.
 *
 * The beta gate is an access check and stays in force: this service has issued no codes, so it
 * refuses every activation, every check and every feedback message. It is a small HTTP server on
 * 127.0.0.1 with an ephemeral port; point the app at it with the JVM property cardcase.beta.url:
 *
 *     BetaServiceStub.start().use { stub -> System.setProperty("cardcase.beta.url", stub.url); ... }
 */
package de.ixmedor.app

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

class BetaServiceStub private constructor(private val server: HttpServer) : Closeable {
    /** Base address, e.g. http://127.0.0.1:41234 (the app appends /api/...). */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Codes this service has handed out: none. */
    private val issuedCodes = emptySet<String>()

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = it.requestURI.path
            if (it.requestMethod != "POST" || path !in setOf("/api/activate", "/api/check", "/api/feedback")) {
                return respond(it, 404, JSONObject().put("error", "not found"))
            }
            val body = runCatching { JSONObject(it.requestBody.readBytes().toString(Charsets.UTF_8)) }.getOrNull()
            val code = body?.optString("code").orEmpty()
            if (body == null || code.isBlank() || body.optString("installationId").isBlank()) {
                return respond(it, 400, JSONObject().put("error", "bad request"))
            }
            val active = code in issuedCodes
            when {
                path == "/api/feedback" && !active -> respond(it, 401, JSONObject().put("error", "not active"))
                path == "/api/feedback" -> respond(it, 200, JSONObject().put("saved", true))
                else -> respond(it, if (active) 200 else 403, JSONObject().put("active", active))
            }
        }
    }

    private fun respond(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        fun start(): BetaServiceStub {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val stub = BetaServiceStub(server)
            server.createContext("/") { stub.handle(it) }
            server.start()
            return stub
        }
    }
}

/*
 * Stand-in for the TCGdex API (https://api.tcgdex.net), test classpath only. It serves the
 * endpoints the app calls, each answer computed from a small data file (stubs/tcgdex-data.json,
 * or the JSON handed to start): a list of sets (id, serie, name per language, releaseDate,
 * official) and cards (set, localId, name per language, rarity, variants, pricing).
 *
 *   GET /v2/{de,en}/cards                 cards named in that language: id, localId, name, image
 *   GET /v2/{de,en}/sets                  sets named in that language, cardCount counted from the cards
 *   GET /v2/{lang}/cards/{id}             one card's details, with its Cardmarket pricing
 *   GET /v2/{lang}/sets/{set}/{localId}   the same details, looked up by set and number
 *
 * Anything else, or a card without a name in the language, answers 404. Image and logo addresses
 * point at this server, which holds no images, so the app falls back to showing none.
 *
 * Use: val stub = TcgdexStub.start(); System.setProperty("cardcase.tcgdex.url", stub.url);
 * ... stub.close(). stub.requests lists the paths served so far.
 */
package de.ixmedor.app

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class TcgdexStub private constructor(private val data: JSONObject) : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests: MutableList<String> = CopyOnWriteArrayList()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> try { respond(exchange) } finally { exchange.close() } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        requests += path
        val parts = path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val lang = parts.getOrNull(1)
        val body: Any? = if (parts.firstOrNull() != "v2" || lang == null) null else when {
            parts.size == 3 && parts[2] == "cards" -> JSONArray(cards().mapNotNull { brief(it, lang) })
            parts.size == 3 && parts[2] == "sets" -> JSONArray(sets().mapNotNull { setBrief(it, lang) })
            parts.size == 4 && parts[2] == "cards" -> cards().firstOrNull { idOf(it) == parts[3] }?.let { details(it, lang) }
            parts.size == 5 && parts[2] == "sets" ->
                cards().firstOrNull { it.getString("set") == parts[3] && it.getString("localId") == parts[4] }
                    ?.let { details(it, lang) }
            else -> null
        }
        val bytes = (body ?: JSONObject().put("error", "not found")).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun cards(): List<JSONObject> = data.getJSONArray("cards").let { a -> (0 until a.length()).map(a::getJSONObject) }

    private fun sets(): List<JSONObject> = data.getJSONArray("sets").let { a -> (0 until a.length()).map(a::getJSONObject) }

    private fun idOf(card: JSONObject) = "${card.getString("set")}-${card.getString("localId")}"

    private fun nameIn(item: JSONObject, lang: String): String? = item.getJSONObject("name").optString(lang).ifBlank { null }

    private fun brief(card: JSONObject, lang: String): JSONObject? {
        val name = nameIn(card, lang) ?: return null
        val serie = sets().firstOrNull { it.getString("id") == card.getString("set") }?.optString("serie") ?: "misc"
        return JSONObject()
            .put("id", idOf(card))
            .put("localId", card.getString("localId"))
            .put("name", name)
            .put("image", "$url/assets/$lang/$serie/${card.getString("set")}/${card.getString("localId")}")
    }

    private fun setBrief(set: JSONObject, lang: String): JSONObject? {
        val name = nameIn(set, lang) ?: return null
        val id = set.getString("id")
        val count = JSONObject().put("total", cards().count { it.getString("set") == id && nameIn(it, lang) != null })
        if (set.has("official")) count.put("official", set.getInt("official"))
        return JSONObject()
            .put("id", id)
            .put("name", name)
            .put("logo", "$url/assets/$lang/${set.optString("serie", "misc")}/$id/logo")
            .put("symbol", "$url/assets/univ/${set.optString("serie", "misc")}/$id/symbol")
            .put("releaseDate", set.optString("releaseDate").ifBlank { null } ?: JSONObject.NULL)
            .put("cardCount", count)
    }

    private fun details(card: JSONObject, lang: String): JSONObject? {
        val result = brief(card, lang) ?: return null
        val set = sets().first { it.getString("id") == card.getString("set") }
        result.put("set", setBrief(set, lang) ?: JSONObject().put("id", set.getString("id")))
        listOf("rarity", "variants", "pricing").forEach { key -> card.opt(key)?.let { result.put(key, it) } }
        return result
    }

    companion object {
        fun start(data: String = File("stubs/tcgdex-data.json").readText()): TcgdexStub = TcgdexStub(JSONObject(data))
    }
}

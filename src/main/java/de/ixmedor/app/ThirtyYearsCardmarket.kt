/*
 * Looks up Cardmarket guide prices for a fixed set of card ids, mapping each card id to a product
 * id through a bundled JSON list. A copy of the guide is kept in app storage. The bundled snapshot
 * seeds it on first use, and a download replaces it when it is older than a day or a refresh is
 * forced. The guide is parsed in a streaming pass that keeps only tracked products. The result is
 * cached and keyed on the file's modification time and size. A mutex wraps every price lookup, so
 * the download, the file swap and the cache fields are never touched by two lookups at once.
 */
package de.ixmedor.app

import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.time.OffsetDateTime
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Liest Cardmarket-Preise fuer 30 Years Celebration aus dem globalen Cardmarket-Preisguide.
 * Es werden nur die gebuendelten 30-Years-Produktcodes aus dem Guide uebernommen. Der Guide
 * bleibt im App-Speicher erhalten; schlaegt eine Aktualisierung fehl, wird der zuletzt
 * gespeicherte Stand verwendet, ist dieser unlesbar, der gebuendelte Preis-Snapshot.
 */
class ThirtyYearsCardmarket(private val context: Context) {
    /**
     * Its lastModified value serves as the clock for deciding when the guide is stale.
     */
    private val guideFile = File(context.filesDir, "cardmarket-price-guide-6.json")
    /**
     * Downloads land here first, so a failed or short download never overwrites the stored guide.
     */
    private val guideTempFile = File(context.filesDir, "cardmarket-price-guide-6.download")
    private val mutex = Mutex()
    private var parsedSnapshot: PriceSnapshot? = null
    /**
     * Long.MIN_VALUE never equals a real stamp or length (a missing file reports 0), so the first
     * lookup always parses.
     */
    private var parsedFileStamp = Long.MIN_VALUE
    private var parsedFileSize = Long.MIN_VALUE

    /**
     * Built lazily from the bundled card list; if a cardId appears twice, the later entry wins.
     */
    private val productIds: Map<String, Int> by lazy {
        context.resources.openRawResource(R.raw.cardmarket_30th_products)
            .bufferedReader()
            .use { reader ->
                val cards = JSONObject(reader.readText()).getJSONArray("cards")
                buildMap(cards.length()) {
                    for (index in 0 until cards.length()) {
                        val card = cards.getJSONObject(index)
                        put(card.getString("cardId"), card.getInt("idProduct"))
                    }
                }
            }
    }
    /**
     * Used to drop every guide entry whose product is not one of the bundled cards.
     */
    private val trackedProductIds: Set<Int> by lazy { productIds.values.toSet() }

    fun productIdFor(cardId: String): Int? = productIds[cardId]

    /**
     * Returns null when the card id is unknown or when the parsed guide has no entry for its
     * product.
     */
    suspend fun priceFor(cardId: String, force: Boolean): CardmarketGuidePrice? =
        mutex.withLock {
            val productId = productIds[cardId] ?: return@withLock null
            seedBundledSnapshotIfNeeded()
            // The seeded snapshot reports lastModified 0, which always counts as stale, so the
            // first lookup downloads the current guide.
            val stale = System.currentTimeMillis() - guideFile.lastModified() >= MAX_AGE
            // Download errors are swallowed here, so the lookup carries on with whatever guide
            // file is on disk.
            if (force || stale) runCatching { downloadCurrentGuide() }
            val stamp = guideFile.lastModified()
            val size = guideFile.length()
            // Re-parse only when the guide file changed since the last parse.
            val snapshot = parsedSnapshot?.takeIf { stamp == parsedFileStamp && size == parsedFileSize } ?: run {
                // If the stored file cannot be parsed, the bundled snapshot is used instead, but
                // the broken file's stamp and size are cached with it. The snapshot is then reused
                // until the file changes.
                val parsed = runCatching {
                    guideFile.inputStream().use(::readPriceGuide)
                }.getOrElse {
                    context.resources.openRawResource(R.raw.cardmarket_30th_snapshot)
                        .use(::readPriceGuide)
                }
                parsedSnapshot = parsed
                parsedFileStamp = stamp
                parsedFileSize = size
                parsed
            }
            snapshot.prices[productId]
        }

    private fun seedBundledSnapshotIfNeeded() {
        // Seeds only when the guide file is missing or empty, so a downloaded guide is never
        // replaced by the snapshot.
        if (guideFile.exists() && guideFile.length() > 0L) return
        context.resources.openRawResource(R.raw.cardmarket_30th_snapshot).use { input ->
            guideFile.outputStream().use { output -> input.copyTo(output) }
        }
        guideFile.setLastModified(0L)
    }

    private fun downloadCurrentGuide() {
        val connection = URL(PRICE_GUIDE_URL).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 90_000
            connection.useCaches = false
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "CardCase-Android")
            // Reading responseCode performs the request. A non-2xx status aborts before anything
            // is written.
            if (connection.responseCode !in 200..299) {
                throw IOException("Cardmarket HTTP ${connection.responseCode}")
            }
            connection.inputStream.use { input ->
                guideTempFile.outputStream().use { output -> input.copyTo(output) }
            }
            // A body under 1,000,000 bytes is treated as truncated. The old guide stays in place,
            // and the temp file is overwritten on the next attempt.
            if (guideTempFile.length() < MINIMUM_GUIDE_SIZE) {
                throw IOException("Cardmarket-Preisguide ist unvollstaendig")
            }
            // If the rename fails, the file is copied over the guide and the temp file is deleted.
            if (!guideTempFile.renameTo(guideFile)) {
                guideTempFile.copyTo(guideFile, overwrite = true)
                guideTempFile.delete()
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Keys may arrive in any order. Entries read before createdAt get a null updated value, and
     * the replaceAll below corrects them.
     */
    private fun readPriceGuide(input: InputStream): PriceSnapshot {
        var updated: String? = null
        val prices = HashMap<Int, CardmarketGuidePrice>(productIds.size)
        JsonReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "createdAt" -> updated = normalizeTimestamp(reader.nextString())
                    "priceGuides" -> {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            readPriceEntry(reader)?.let { (productId, price) ->
                                prices[productId] = price.copy(updated = updated)
                            }
                        }
                        reader.endArray()
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        }
        // For example, if priceGuides precedes createdAt, all entries are stamped here with the
        // normalized createdAt. If createdAt is absent, they keep null.
        val guideUpdated = updated
        if (guideUpdated != null) {
            prices.replaceAll { _, value -> value.copy(updated = guideUpdated) }
        }
        return PriceSnapshot(guideUpdated, prices)
    }

    /**
     * Consumes exactly one object from the array. It returns null when idProduct is missing or not
     * tracked, and a later entry for the same product overwrites an earlier one.
     */
    private fun readPriceEntry(reader: JsonReader): Pair<Int, CardmarketGuidePrice>? {
        var productId: Int? = null
        var low: Double? = null
        var avg1: Double? = null
        var avg7: Double? = null
        var avg30: Double? = null
        var trend: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "idProduct" -> productId = reader.nextInt()
                "low" -> low = reader.nextPositiveDouble()
                "avg1" -> avg1 = reader.nextPositiveDouble()
                "avg7" -> avg7 = reader.nextPositiveDouble()
                "avg30" -> avg30 = reader.nextPositiveDouble()
                "trend" -> trend = reader.nextPositiveDouble()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        val id = productId ?: return null
        if (id !in trackedProductIds) return null
        return id to CardmarketGuidePrice(
            productId = id,
            trend = trend,
            avg1 = avg1,
            avg7 = avg7,
            avg30 = avg30,
            low = low,
            updated = null
        )
    }

    /**
     * Turns JSON null and any non-positive number into null; for example, "low": 0 yields null.
     */
    private fun JsonReader.nextPositiveDouble(): Double? {
        if (peek() == JsonToken.NULL) {
            nextNull()
            return null
        }
        return nextDouble().takeIf { it > 0.0 }
    }

    /**
     * Inserts a colon into a trailing offset such as +0200 (giving +02:00) so OffsetDateTime
     * accepts it, then renders the value as a UTC instant. Unparsable input is returned unchanged.
     */
    private fun normalizeTimestamp(value: String): String = runCatching {
        OffsetDateTime.parse(value.replace(Regex("([+-]\\d{2})(\\d{2})$"), "$1:$2"))
            .toInstant()
            .toString()
    }.getOrDefault(value)

    private data class PriceSnapshot(
        val updated: String?,
        val prices: Map<Int, CardmarketGuidePrice>
    )

    companion object {
        private const val PRICE_GUIDE_URL =
            "https://downloads.s3.cardmarket.com/productCatalog/priceGuide/price_guide_6.json"
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
        private const val MAX_AGE = 24L * 60L * 60L * 1000L
        private const val MINIMUM_GUIDE_SIZE = 1_000_000L
    }
}

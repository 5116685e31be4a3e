/*
 * Reorders a short list of catalogue candidates by how closely a camera frame looks like each
 * card's reference image. For each candidate, rank looks up a signature in memory and then in
 * SharedPreferences. Missing reference images are downloaded and hashed on a four-thread pool
 * under one shared deadline, and new signatures are written to both stores. A signature pairs a
 * 63-bit DCT hash with a 64-bit row-gradient hash, both taken from the card cropped to card
 * proportions. The frame's signature is compared by Hamming distance plus a catalogue-position
 * penalty; when too little is known or the best match is too far, the input order is returned.
 */
package de.ixmedor.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.cos

/**
 * Compares camera frames of cards against cached perceptual hashes.
 *
 * This is an assistant for OCR/user decisions: it only reorders the given
 * candidates. Hashes contain only derived data and are persisted locally.
 */
class CardVisualMatcher(
  context: Context,
) : AutoCloseable {
  /**
   * Decides whether loadReference decodes downloads at half size in RGB_565.
   */
  private val lowRam = DeviceCapabilities.hasLimitedMemory(context)
  private val preferences = context
    .getSharedPreferences("card_case_visual_hashes_v1", Context.MODE_PRIVATE)
  /**
   * Concurrent because loader threads write to it while rank reads it.
   */
  private val memory = ConcurrentHashMap<String, Signature>()
  /**
   * Earliest time, per card id, at which a download may start again. An entry is stamped before
   * each attempt and removed on success.
   */
  private val retryAfter = ConcurrentHashMap<String, Long>()
  private val loader = Executors.newFixedThreadPool(4)

  fun rank(
    frame: Bitmap,
    candidates: List<CardItem>,
    limit: Int = 6,
  ): List<CardItem> {
    // distinctBy keeps the first occurrence of an id, and at most eight cards are considered
    // whatever limit is.
    val ordered = candidates.distinctBy(CardItem::id).take(MAX_CANDIDATES)
    if (ordered.size < 2) return ordered.take(limit)

    // Concurrent because the Callables below fill it from pool threads.
    val known = ConcurrentHashMap<String, Signature>()
    val missing = mutableListOf<CardItem>()
    val now = System.currentTimeMillis()
    ordered.forEach { card ->
      cached(card.id)
        ?.let { known[card.id] = it }
        ?: run {
          // Cards without an image URL are never fetched. Stamping the cooldown before loading
          // means a repeat call during or after a failed attempt skips that card. For example, an
          // attempt at now=10000 blocks retries until 14000.
          if (card.imageUrl != null && (retryAfter[card.id] ?: 0L) <= now) {
            retryAfter[card.id] = now + RETRY_COOLDOWN_MS
            missing += card
          }
        }
    }
    if (missing.isNotEmpty()) {
      // A deadline expiry from invokeAll cancels all remaining HTTP tasks.
      // Every hash that arrives in time is persisted, so later calls only
      // retry the missing tail after the cooldown.
      runCatching {
        loader.invokeAll(missing.map { card ->
          Callable {
            loadReference(card)?.also { signature ->
              memory[card.id] = signature
              retryAfter.remove(card.id)
              preferences.edit().putString(card.id, encode(signature)).apply()
              known[card.id] = signature
            }
          }
        }, LOAD_DEADLINE_MS, TimeUnit.MILLISECONDS)
      }
    }

    // Without the topmost OCR reference, alternatives are not comparable enough
    // to reorder responsibly. Keep the catalogue order in that case.
    if (known.size < 2 || !known.containsKey(ordered.first().id)) {
      return ordered.take(limit)
    }

    val captured = signature(frame)
    val visuallyRanked = ordered.mapIndexedNotNull { index, card ->
      val reference = known[card.id] ?: cached(card.id) ?: return@mapIndexedNotNull null
      // Perceptual bits count double. Example: the OCR top card (index 0) differing by 20
      // perceptual and 10 difference bits scores 50. A card at index 3 differing by 10 and 5 bits
      // scores 25+9=34 and moves ahead.
      val distance = java.lang.Long.bitCount(captured.perceptual xor reference.perceptual) * 2 +
        java.lang.Long.bitCount(captured.difference xor reference.difference) +
        index * OCR_POSITION_WEIGHT
      RankedCard(card, index, distance)
    }.sortedBy(RankedCard::distance)

    // The limit is 105 out of a worst case of 126+64 plus the position penalty. Above it, even the
    // best visual match is ignored.
    if (visuallyRanked.isEmpty() || visuallyRanked.first().distance > MAX_USEFUL_DISTANCE) {
      return ordered.take(limit)
    }

    val usedIds = visuallyRanked.mapTo(linkedSetOf()) { it.card.id }
    // Cards without a signature keep their catalogue order after the visually ranked ones.
    return (visuallyRanked.map(RankedCard::card) + ordered.filterNot { it.id in usedIds })
      .distinctBy(CardItem::id)
      .take(limit)
  }

  /**
   * A decoded preference value is copied into memory, so later lookups skip parsing.
   */
  private fun cached(cardId: String): Signature? =
    memory[cardId]
      ?: preferences.getString(cardId, null)?.let(::decode)?.also { memory[cardId] = it }

  private fun loadReference(card: CardItem): Signature? {
    val endpoint = card.imageUrl ?: return null
    val connection = URL(endpoint).openConnection() as HttpURLConnection
    connection.connectTimeout = CONNECT_TIMEOUT_MS
    connection.readTimeout = READ_TIMEOUT_MS
    connection.instanceFollowRedirects = true
    connection.setRequestProperty("User-Agent", "CardCase-Android")
    return try {
      connection.inputStream.use { input ->
        val options = if (lowRam) {
          // Half-size sampling and two-byte pixels cut decode memory on limited devices.
          BitmapFactory.Options().apply {
            inSampleSize = 2
            inPreferredConfig = Bitmap.Config.RGB_565
          }
        } else {
          null
        }
        // An undecodable body yields null, like any exception below, so that card stays on
        // cooldown.
        val bitmap = BitmapFactory.decodeStream(input, null, options) ?: return@use null
        try {
          signature(bitmap)
        } finally {
          bitmap.recycle()
        }
      }
    } catch (_: Exception) {
      null
    } finally {
      connection.disconnect()
    }
  }

  private fun signature(source: Bitmap): Signature {
    val card = normalizeCard(source)
    return try {
      Signature(
        perceptual = perceptualHash(card),
        difference = differenceHash(card),
      )
    } finally {
      // The identity check keeps the caller's bitmap from being recycled when the crop returns the
      // source itself.
      if (card !== source) card.recycle()
    }
  }

  /**
   * Centre-crops to the 63:88 card ratio, then trims 1.5% per side. Example: for 1000×1000,
   * width=715, inset=10, vertical=15, giving a 695×970 crop at (152,15).
   */
  private fun normalizeCard(source: Bitmap): Bitmap {
    val sourceRatio = source.width.toFloat() / source.height.toFloat()
    val targetRatio = CARD_WIDTH / CARD_HEIGHT
    val width: Int
    val height: Int
    if (sourceRatio > targetRatio) {
      height = source.height
      width = (height * targetRatio).toInt()
    } else {
      width = source.width
      height = (width / targetRatio).toInt()
    }
    val inset = (width * EDGE_INSET).toInt()
    val vertical = (height * EDGE_INSET).toInt()
    // coerceAtLeast keeps both dimensions at least 1 for tiny sources.
    return Bitmap.createBitmap(
      source,
      (source.width - width) / 2 + inset,
      (source.height - height) / 2 + vertical,
      (width - inset * 2).coerceAtLeast(1),
      (height - vertical * 2).coerceAtLeast(1),
    )
  }

  private fun perceptualHash(source: Bitmap): Long {
    val resized = Bitmap.createScaledBitmap(source, PHASH_SIZE, PHASH_SIZE, true)
    return try {
      val pixels = IntArray(PHASH_SIZE * PHASH_SIZE)
      resized.getPixels(pixels, 0, PHASH_SIZE, 0, 0, PHASH_SIZE, PHASH_SIZE)
      val values = DoubleArray(PHASH_SIZE * PHASH_SIZE) { index ->
        luminance(pixels[index]).toDouble()
      }
      // Only the 8×8 lowest frequencies of the 32×32 luminance grid are computed.
      val coordinates = DoubleArray(PHASH_SAMPLE * PHASH_SAMPLE)
      var cursor = 0
      for (u in 0 until PHASH_SAMPLE) {
        for (v in 0 until PHASH_SAMPLE) {
          var sum = 0.0
          for (x in 0 until PHASH_SIZE) {
            val cosU = DCT_COSINES[u][x]
            for (y in 0 until PHASH_SIZE) {
              sum += values[x * PHASH_SIZE + y] * DCT_COSINES[v][y] * cosU
            }
          }
          coordinates[cursor++] = sum
        }
      }
      // Coefficient 0, the overall brightness term, is excluded. Of the remaining 63, the value at
      // sorted index 31 is the median, and each coefficient above it sets bit index−1, so bit 63
      // stays zero.
      val median = coordinates.drop(1).sorted().let { it[it.size / 2] }
      var hash = 0L
      for (index in 1 until coordinates.size) {
        if (coordinates[index] > median) hash = hash or (1L shl (index - 1))
      }
      hash
    } finally {
      if (resized !== source) resized.recycle()
    }
  }

  /**
   * Each of the 8 rows of a 9-pixel-wide image gives 8 bits, one per adjacent pair. A bit is set
   * when the left pixel is brighter, for 64 bits in total.
   */
  private fun differenceHash(source: Bitmap): Long {
    val bitmap = Bitmap.createScaledBitmap(source, DHASH_WIDTH, DHASH_HEIGHT, true)
    return try {
      val pixels = IntArray(DHASH_WIDTH * DHASH_HEIGHT)
      bitmap.getPixels(pixels, 0, DHASH_WIDTH, 0, 0, DHASH_WIDTH, DHASH_HEIGHT)
      var hash = 0L
      var bit = 0
      for (row in 0 until DHASH_HEIGHT) {
        for (column in 0 until DHASH_HEIGHT) {
          val offset = row * DHASH_WIDTH + column
          if (luminance(pixels[offset]) > luminance(pixels[offset + 1])) {
            hash = hash or (1L shl bit)
          }
          bit++
        }
      }
      hash
    } finally {
      if (bitmap !== source) bitmap.recycle()
    }
  }

  /**
   * Integer weighted sum per thousand, so the result stays in 0..255. White gives 255.
   */
  private fun luminance(color: Int): Int {
    val red = color shr 16 and 0xff
    val green = color shr 8 and 0xff
    val blue = color and 0xff
    return (red * 299 + green * 587 + blue * 114) / 1000
  }

  /**
   * Stored as unsigned hex "perceptual:difference", so negative longs round-trip through decode.
   */
  private fun encode(signature: Signature): String =
    "${java.lang.Long.toUnsignedString(signature.perceptual, 16)}:" +
      java.lang.Long.toUnsignedString(signature.difference, 16)

  /**
   * A value without a colon or with bad hex fails inside runCatching and becomes null, which
   * cached treats as a miss.
   */
  private fun decode(value: String): Signature? = runCatching {
    val parts = value.split(':', limit = 2)
    Signature(
      perceptual = java.lang.Long.parseUnsignedLong(parts[0], 16),
      difference = java.lang.Long.parseUnsignedLong(parts[1], 16),
    )
  }.getOrNull()

  /**
   * shutdownNow interrupts downloads that are still running.
   */
  override fun close() {
    loader.shutdownNow()
  }

  private data class Signature(
    val perceptual: Long,
    val difference: Long,
  )

  private data class RankedCard(
    val card: CardItem,
    val cataloguePosition: Int,
    val distance: Int,
  )

  private companion object {
    const val CARD_WIDTH = 63f
    const val CARD_HEIGHT = 88f
    const val EDGE_INSET = 0.015f
    const val PHASH_SIZE = 32
    const val PHASH_SAMPLE = 8
    const val DHASH_WIDTH = 9
    const val DHASH_HEIGHT = 8
    const val MAX_CANDIDATES = 8
    const val OCR_POSITION_WEIGHT = 3
    const val MAX_USEFUL_DISTANCE = 105
    const val CONNECT_TIMEOUT_MS = 800
    const val READ_TIMEOUT_MS = 1_000
    const val RETRY_COOLDOWN_MS = 4_000L
    const val LOAD_DEADLINE_MS = 1_200L
    /**
     * Precomputes the DCT cosine basis for the 8 sampled frequencies across 32 positions, so the
     * inner loops only multiply.
     */
    private val DCT_COSINES = Array(PHASH_SAMPLE) { u ->
      DoubleArray(PHASH_SIZE) { x ->
        cos((2 * x + 1) * u * PI / (2 * PHASH_SIZE))
      }
    }
  }
}

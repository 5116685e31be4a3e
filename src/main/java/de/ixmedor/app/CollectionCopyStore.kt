/*
 * Tracks how many copies of each card exist per combination of condition and finish, stored in
 * SharedPreferences as JSON and exchanged with CSV as a compact cell. load parses the JSON, merges
 * repeated copies, then passes the result through reconcile so no card holds more copies than its
 * collection quantity. If the key is missing or anything throws, load falls back to loadLegacy
 * instead. serialize writes the shape load reads. csvValue and parseCsv convert one card's counts
 * to and from a cell, and parseCsv rejects any malformed entry by throwing
 * IllegalArgumentException.
 */
package de.ixmedor.app

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Versioned per-copy attributes, stored as a JSON object that maps each card id
 * to an array of copy entries (condition, finish, quantity).
 *
 * When this key is absent, the store reads the legacy condition-only data.
 * If the stored JSON cannot be read, it falls back to the legacy data as well.
 *
 * Loads from this key reconcile counts against the stored quantity in iteration
 * order, drop unspecified copies and non-positive values.
 */
object CollectionCopyStore {
    /**
     * Only the presence of this key decides between the JSON path and the legacy path.
     */
    const val KEY = "collection_copy_attributes_v1"

    /**
     * The result maps card ids to copy counts whose sum never exceeds quantities for that id.
     * Cards absent from quantities come back empty.
     */
    fun load(
        prefs: SharedPreferences,
        quantities: Map<String, Int>,
    ): Map<String, Map<CardCopy, Int>> {
        if (!prefs.contains(KEY)) return loadLegacy(prefs, quantities)
        // Any exception while parsing or reconciling, such as malformed JSON, yields the legacy
        // data rather than propagating.
        return runCatching {
            val root = JSONObject(prefs.getString(KEY, "{}") ?: "{}")
            val raw = buildMap {
                root.keys().forEach { id ->
                    val copies = root.optJSONArray(id) ?: return@forEach
                    val counts = buildMap<CardCopy, Int> {
                        for (index in 0 until copies.length()) {
                            val item = copies.optJSONObject(index) ?: continue
                            val copy = CardCopy(
                                condition = CardCondition.fromCode(item.optString("")),
                                finish = CardFinish.fromCode(item.optString("")),
                            )
                            // optInt gives 0 for a missing or non-numeric value, so such entries
                            // fail the positive check below.
                            val quantity = item.optInt("")
                            // Invalid entries are dropped (lenient), but valid
                            // entries of the same copy merge instead of the last
                            // one overwriting the bucket.
                            if (!copy.isUnspecified() && quantity > 0) {
                                // For example, two entries for the same copy with 2 and 3 store 5.
                                put(copy, (get(copy) ?: 0) + quantity)
                            }
                        }
                    }
                    // Cards whose entries were all dropped are left out entirely.
                    if (counts.isNotEmpty()) put(id, counts)
                }
            }
            reconcile(raw, quantities)
        }.getOrElse { loadLegacy(prefs, quantities) }
    }

    /**
     * Copies are capped in map iteration order. For example, quantity 3 with {A: 2, B: 4} keeps A
     * at 2, leaving 1, so B is kept at 1.
     */
    fun reconcile(
        counts: Map<String, Map<CardCopy, Int>>,
        quantities: Map<String, Int>,
    ): Map<String, Map<CardCopy, Int>> = buildMap {
        counts.forEach { (cardId, raw) ->
            var remaining = (quantities[cardId] ?: 0).coerceAtLeast(0)
            if (remaining == 0) return@forEach
            val kept = buildMap {
                raw.forEach { (copy, value) ->
                    if (copy.isUnspecified()) return@forEach
                    // Negative values clamp to 0 and are skipped. Once remaining reaches 0, every
                    // later copy is dropped.
                    val bounded = value.coerceIn(0, remaining)
                    if (bounded > 0) {
                        put(copy, bounded)
                        remaining -= bounded
                    }
                }
            }
            if (kept.isNotEmpty()) put(cardId, kept)
        }
    }

    /**
     * Cards with no valid entries are omitted, so loading the result gives the same counts.
     */
    fun serialize(counts: Map<String, Map<CardCopy, Int>>): String {
        val root = JSONObject()
        counts.forEach { (cardId, values) ->
            val array = JSONArray()
            values.forEach { (copy, quantity) ->
                if (copy.isUnspecified() || quantity <= 0) return@forEach
                array.put(
                    JSONObject().apply {
                        put("", copy.condition?.code.orEmpty())
                        put("", copy.finish?.code.orEmpty())
                        put("", quantity)
                    },
                )
            }
            if (array.length() > 0) root.put(cardId, array)
        }
        return root.toString()
    }

    /** Sums copy counts per condition; copies without a condition are skipped. */
    fun conditionCounts(counts: Map<CardCopy, Int>): Map<CardCondition, Int> = counts
        .mapNotNull { (copy, quantity) -> copy.condition?.let { it to quantity } }
        .groupBy(keySelector = { it.first }, valueTransform = { it.second })
        .mapValues { (_, values) -> values.sum() }

    /**
     * CSV format: `condition~finish:quantity|condition~finish:quantity` using
     * stable codes; `_` marks an unspecified dimension.
     */
    fun csvValue(counts: Map<CardCopy, Int>): String = counts
        .filterKeys { !it.isUnspecified() }
        .filterValues { it > 0 }
        .entries
        .sortedWith(
            compareBy<Map.Entry<CardCopy, Int>> { it.key.condition?.ordinal ?: Int.MAX_VALUE }
                .thenBy { it.key.finish?.ordinal ?: Int.MAX_VALUE },
        )
        .joinToString("|") { (copy, quantity) ->
            val condition = copy.condition?.code ?: "_"
            // A missing dimension is written as an underscore, which parseCsv reads back as null.
            // Sorting by enum ordinal, with missing dimensions last, makes the cell independent of
            // map order.
            val finish = copy.finish?.code ?: "_"
            "$condition~$finish:$quantity"
        }

    /**
     * quantity is the card's collection count. The result keeps input order.
     */
    fun parseCsv(value: String, quantity: Int): Map<CardCopy, Int> {
        // A blank cell means no attributes and is not an error.
        if (value.isBlank()) return emptyMap()
        val parsed = linkedMapOf<CardCopy, Int>()
        value.split(*charArrayOf()).forEach { raw ->
            val parts = raw.trim().split(*charArrayOf())
            // Each entry must consist of exactly a copy code and a quantity.
            require(parts.size == 2) { "Ungültige Exemplarmerkmale in der CSV." }
            val copyCode = parts[0].split(*charArrayOf())
            require(copyCode.size == 2) { "Ungültige Exemplarmerkmale in der CSV." }
            // An unknown code fails the import rather than being dropped the way load drops it.
            val condition = when (copyCode[0]) {
                "_" -> null
                else -> requireNotNull(CardCondition.fromCode(copyCode[0])) { "Unbekannter Kartenzustand in der CSV." }
            }
            val finish = when (copyCode[1]) {
                "_" -> null
                else -> requireNotNull(CardFinish.fromCode(copyCode[1])) { "Unbekannte Druckvariante in der CSV." }
            }
            val copyQuantity = parts[1].toIntOrNull()
                ?: throw IllegalArgumentException("Ungültige Exemplaranzahl in der CSV.")
            val copy = CardCopy(condition, finish)
            // put returns the earlier value, so a non-null result marks a duplicate.
            // Short-circuiting means put runs only for a specified copy with a positive count.
            require(!copy.isUnspecified() && copyQuantity > 0 && parsed.put(copy, copyQuantity) == null) {
                "Ungültige oder doppelte Exemplarmerkmale in der CSV."
            }
        }
        // For example, quantity 3 with entries of 2 and 2 sums to 4 and is rejected.
        require(parsed.values.sum() <= quantity) {
            "Die CSV enthält mehr Exemplarmerkmale als Karten in der Sammlung."
        }
        return parsed
    }

    /**
     * Each legacy condition becomes a CardCopy built from that condition alone.
     */
    private fun loadLegacy(
        prefs: SharedPreferences,
        quantities: Map<String, Int>,
    ): Map<String, Map<CardCopy, Int>> = CollectionConditionStore.load(prefs, quantities)
        .mapValues { (_, byCondition) -> byCondition.mapKeys { CardCopy(it.key) } }
}

/*
 * Keeps each card's copies split by `CardCondition` and keeps those counts within the quantity
 * owned. `load` reads JSON saved under `KEY`, drops non-positive entries and passes the result
 * through `reconcile`. `serialize` writes the same JSON shape. `csvValue` and `parseCsv` convert
 * one card's counts to and from a single text field, and `parseCsv` throws on bad input.
 */
package de.ixmedor.app

import android.content.SharedPreferences
import org.json.JSONObject

object CollectionConditionStore {
    /**
     * Preference key shared by the saved JSON that `load` reads.
     */
    const val KEY = "collection_conditions_v1"

    fun load(
        prefs: SharedPreferences,
        quantities: Map<String, Int>
    ): Map<String, Map<CardCondition, Int>> = runCatching {
        val root = JSONObject(prefs.getString(KEY, "{}") ?: "{}")
        val loaded = mutableMapOf<String, Map<CardCondition, Int>>()
        val keys = root.keys()
        while (keys.hasNext()) {
            val cardId = keys.next()
            // Entries whose value is not a JSON object are skipped.
            val value = root.optJSONObject(cardId) ?: continue
            val conditions = CardCondition.entries.mapNotNull { condition ->
                val count = value.optInt(condition.code)
                if (count > 0) condition to count else null
            }.toMap()
            if (conditions.isNotEmpty()) loaded[cardId] = conditions
        }
        reconcile(loaded, quantities)
    }.getOrDefault(emptyMap())

    /**
     * Fills conditions in `CardCondition.entries` order, capping each count to the copies still
     * unassigned. For example, a quantity of 3 with raw counts 2 and 2 becomes 2 and 1. Cards with
     * no positive quantity are dropped. Cards present only in `quantities` are never added.
     */
    fun reconcile(
        counts: Map<String, Map<CardCondition, Int>>,
        quantities: Map<String, Int>
    ): Map<String, Map<CardCondition, Int>> = counts.mapNotNull { (cardId, rawCounts) ->
        var remaining = (quantities[cardId] ?: 0).coerceAtLeast(0)
        if (remaining == 0) return@mapNotNull null
        val conditions = mutableMapOf<CardCondition, Int>()
        CardCondition.entries.forEach { condition ->
            val count = (rawCounts[condition] ?: 0).coerceIn(0, remaining)
            if (count > 0) {
                conditions[condition] = count
                remaining -= count
            }
        }
        // A card whose counts all clamp to zero is left out entirely.
        if (conditions.isEmpty()) null else cardId to conditions
    }.toMap()

    /**
     * Omits non-positive counts and empty cards, so the output matches what `load` keeps.
     */
    fun serialize(counts: Map<String, Map<CardCondition, Int>>): String = JSONObject().apply {
        counts.forEach { (cardId, conditions) ->
            val value = JSONObject()
            conditions.forEach { (condition, count) ->
                if (count > 0) value.put(condition.code, count)
            }
            if (value.length() > 0) put(cardId, value)
        }
    }.toString()

    /**
     * Emits "code:count" pairs in `CardCondition.entries` order, joined by "|". An empty or
     * all-zero map gives an empty string.
     */
    fun csvValue(counts: Map<CardCondition, Int>): String = CardCondition.entries.mapNotNull { condition ->
        counts[condition]?.takeIf { it > 0 }?.let { "${condition.code}:$it" }
    }.joinToString("|")

    /**
     * A blank value means no conditions. Each part must split into exactly one known code and a
     * positive integer, and each condition may appear once. Order of appearance is kept.
     */
    fun parseCsv(value: String, quantity: Int): Map<CardCondition, Int> {
        if (value.isBlank()) return emptyMap()
        val parsed = linkedMapOf<CardCondition, Int>()
        value.split(*charArrayOf()).forEach { part ->
            val pieces = part.trim().split(*charArrayOf())
            if (pieces.size != 2) throw IllegalArgumentException("Die CSV enthält ungültige Zustandsangaben.")
            val condition = CardCondition.fromCode(pieces[0].trim())
                ?: throw IllegalArgumentException("Die CSV enthält einen unbekannten Kartenzustand.")
            val count = pieces[1].trim().toIntOrNull()
                ?: throw IllegalArgumentException("Die CSV enthält eine ungültige Zustandsmenge.")
            if (count <= 0 || parsed.containsKey(condition)) {
                throw IllegalArgumentException("Die CSV enthält ungültige oder doppelte Zustandsangaben.")
            }
            parsed[condition] = count
        }
        // Unlike `reconcile`, this rejects rather than clamps. For example, a quantity of 2 with
        // counts 1 and 2 sums to 3 and throws.
        if (parsed.values.sum() > quantity) {
            throw IllegalArgumentException("Die CSV enthält mehr Zustandsangaben als Karten in der Sammlung.")
        }
        return parsed
    }
}

/*
 * Persists user-made card sets as one JSON array string in SharedPreferences. create, toggleCard
 * and rename only transform lists and never write, so callers load, transform, then pass the
 * result to save, or the change is lost. load skips malformed entries, and normalizeCode supplies
 * the short code on every path.
 */
package de.ixmedor.app

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

class CustomSetStore(
    private val preferences: SharedPreferences,
) {
    fun load(): List<CustomCardSet> {
        // A missing key or any JSON parse failure gives an empty list, so a corrupt stored value
        // discards all sets.
        val raw = preferences.getString(STORAGE_KEY, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            // When two entries share an id, distinctBy keeps only the first one.
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index) ?: continue
                    val id = item.optString("id").trim()
                    val name = item.optString("name").trim()
                    // Entries without the id prefix or with a blank name are skipped instead of
                    // failing the whole load.
                    if (!id.startsWith(ID_PREFIX) || name.isBlank()) continue
                    val cardIds = item.optJSONArray("cardIds") ?: JSONArray()
                    add(
                        CustomCardSet(
                            id = id,
                            name = name.take(MAX_NAME_LENGTH),
                            code = normalizeCode(item.optString("code"), name),
                            cardIds = buildList {
                                for (cardIndex in 0 until cardIds.length()) {
                                    // Blank card ids are dropped and duplicates removed, so ["a",
                                    // " ", "a"] becomes ["a"].
                                    cardIds.optString(cardIndex).trim().takeIf(String::isNotBlank)?.let(::add)
                                }
                            }.distinct(),
                            createdAt = item.optLong("createdAt", 0L),
                        ),
                    )
                }
            }.distinctBy(CustomCardSet::id)
        }.getOrDefault(emptyList())
    }

    fun create(name: String, code: String): CustomCardSet {
        val cleanName = name.trim().take(MAX_NAME_LENGTH)
        // Throws IllegalArgumentException when the trimmed name is blank; the returned set is not
        // added to any list or stored.
        require(cleanName.isNotBlank()) { "Ein Setname wird benötigt." }
        return CustomCardSet(
            id = "$ID_PREFIX${UUID.randomUUID()}",
            name = cleanName,
            code = normalizeCode(code, cleanName),
            cardIds = emptyList(),
            createdAt = System.currentTimeMillis(),
        )
    }

    fun save(sets: List<CustomCardSet>) {
        val array = JSONArray()
        sets.forEach { set ->
            array.put(
                JSONObject()
                    .put("id", set.id)
                    .put("name", set.name)
                    .put("code", set.code)
                    .put("createdAt", set.createdAt)
                    .put("cardIds", JSONArray(set.cardIds.distinct())),
            )
        }
        // Each save replaces the whole stored value, and apply writes it asynchronously.
        preferences.edit().putString(STORAGE_KEY, array.toString()).apply()
    }

    fun toggleCard(sets: List<CustomCardSet>, setId: String, cardId: String): List<CustomCardSet> =
        sets.map { set ->
            if (set.id != setId) return@map set
            val updated = set.cardIds.toMutableList()
            // remove returns false when the card is absent, so it is added instead: toggling "x"
            // on ["x","y"] gives ["y"], and on ["y"] gives ["y","x"].
            if (!updated.remove(cardId)) updated.add(cardId)
            set.copy(cardIds = updated.distinct())
        }

    fun rename(
        sets: List<CustomCardSet>,
        setId: String,
        name: String,
        code: String,
    ): List<CustomCardSet> {
        val cleanName = name.trim().take(MAX_NAME_LENGTH)
        require(cleanName.isNotBlank()) { "Ein Setname wird benötigt." }
        require(sets.any { it.id == setId }) { "Das Set wurde nicht gefunden." }
        // The name is compared case-insensitively with the other sets only, so a set may keep its
        // own name.
        require(sets.none { it.id != setId && it.name.equals(cleanName, ignoreCase = true) }) {
            "Diesen Setnamen gibt es bereits."
        }
        return sets.map { set ->
            if (set.id == setId) {
                set.copy(name = cleanName, code = normalizeCode(code, cleanName))
            } else {
                set
            }
        }
    }

    companion object {
        const val ID_PREFIX = "custom-set-"
        const val MAX_NAME_LENGTH = 40
        const val MAX_CODE_LENGTH = 8

        private const val STORAGE_KEY = "custom_card_sets_v1"

        fun isCustomSetId(value: String?): Boolean = value?.startsWith(ID_PREFIX) == true

        /**
         * A code with letters or digits wins, uppercased and cut to 8, so "ab-12" gives "AB12".
         * Otherwise the name's word initials are used, so "mein bestes Deck" gives "MBD".
         */
        fun normalizeCode(value: String, name: String): String {
            val explicit = value.uppercase(Locale.ROOT)
                .filter(Char::isLetterOrDigit)
                .take(MAX_CODE_LENGTH)
            if (explicit.isNotBlank()) return explicit
            val generated = name.trim()
                .split(Regex("[^\\p{L}\\p{N}]+"))
                .filter(String::isNotBlank)
                .joinToString("") { it.take(1) }
                .uppercase(Locale.ROOT)
                .filter(Char::isLetterOrDigit)
            // Without initials, all of the name's letters and digits are used, then "EIGEN", so
            // the code is never blank.
            return generated
                .ifBlank { name.uppercase(Locale.ROOT).filter(Char::isLetterOrDigit) }
                .take(MAX_CODE_LENGTH)
                .ifBlank { "EIGEN" }
        }
    }
}

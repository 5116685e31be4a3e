/*
 * Keeps each card's catalog attributes (rarity, finishes and extra variants) in memory, keyed by
 * card id, and backs them with a JSON file. The file is read lazily on first access and is written
 * back only after a change. record stores the attributes of cards whose attributes were checked,
 * restore merges stored attributes into a card through CardCatalogAttributeRules.apply, and
 * persist serializes the whole map. Every public method runs under one lock, so the lazy load, the
 * map and the dirty flag stay consistent across threads.
 */
package de.ixmedor.app

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

internal class CardCatalogAttributeCache(
    private val file: File,
) {
    private val lock = Any()
    /**
     * This is null until the first values() call, and from then on holds the loaded or empty map
     * for the object's lifetime.
     */
    private var entries: MutableMap<String, CardCatalogAttributes>? = null
    /**
     * This is set when record changes an entry and cleared only after a successful rename, so a
     * failed persist is retried on the next call.
     */
    private var dirty = false

    fun restore(card: CardItem): CardItem {
        synchronized(lock) {
            // An unknown id returns the card unchanged, including its attributesChecked flag.
            val cached = values()[card.id] ?: return card
            return CardCatalogAttributeRules.apply(card, cached)
        }
    }

    fun record(card: CardItem) {
        synchronized(lock) {
            // Cards whose attributes were not checked are skipped, so unverified values never
            // replace stored ones.
            if (!card.attributesChecked) return
            val attributes = CardCatalogAttributes(
                rarity = card.rarity,
                finishes = card.availableFinishes,
                additionalVariants = card.additionalVariants,
            )
            // Data class equality means an identical record leaves dirty unset, and persist then
            // writes nothing.
            if (values()[card.id] != attributes) {
                values()[card.id] = attributes
                dirty = true
            }
        }
    }

    fun persist() {
        synchronized(lock) {
            if (!dirty) return
            // Written to a temporary file first and then renamed over the cache file.
            val temporary = File(file.parentFile, "${file.name}.tmp")
            runCatching {
                val cards = JSONObject()
                // Null finishes are written as an empty array, and load turns an empty set back
                // into null, so "unknown" survives a round trip.
                values().forEach { (cardId, attributes) ->
                    cards.put(
                        cardId,
                        JSONObject()
                            .put("rarity", attributes.rarity ?: JSONObject.NULL)
                            .put(
                                "finishes",
                                JSONArray(attributes.finishes.orEmpty().map { it.code }),
                            )
                            .put("additionalVariants", JSONArray(attributes.additionalVariants)),
                    )
                }
                temporary.writeText(
                    JSONObject()
                        .put("schemaVersion", SCHEMA_VERSION)
                        .put("cards", cards)
                        .toString(),
                )
                // If the rename fails, check throws inside runCatching, which leaves dirty true
                // and the old file in place.
                check(temporary.renameTo(file))
                dirty = false
            }.onFailure {
                temporary.delete()
            }
        }
    }

    /**
     * Any load failure, such as bad JSON, a wrong schema or missing "cards", yields an empty map
     * that is cached, so the file is not read again until a later persist overwrites it.
     */
    private fun values(): MutableMap<String, CardCatalogAttributes> =
        entries ?: runCatching { load() }
            .getOrDefault(mutableMapOf())
            .also { entries = it }

    private fun load(): MutableMap<String, CardCatalogAttributes> {
        if (!file.isFile) return mutableMapOf()
        val root = JSONObject(file.readText())
        // optInt gives 0 when the key is missing, so a file without schemaVersion fails here.
        require(root.optInt("schemaVersion") == SCHEMA_VERSION)
        val cards = root.getJSONObject("cards")
        return buildMap {
            val keys = cards.keys()
            while (keys.hasNext()) {
                val cardId = keys.next()
                // Entries that are not JSON objects are skipped.
                val value = cards.optJSONObject(cardId) ?: continue
                val finishesArray = value.optJSONArray("finishes")
                val finishes = finishesArray?.let {
                    (0 until it.length())
                        .mapNotNull { index -> CardFinish.fromCode(it.optString(index)) }
                        .toSet()
                        .takeIf { parsed -> parsed.isNotEmpty() }
                }
                val additionalArray = value.optJSONArray("additionalVariants")
                val additional = additionalArray
                    ?.let {
                        (0 until it.length())
                            .mapNotNull { index -> it.opt(index) as? String }
                            .distinct()
                    }
                    .orEmpty()
                put(
                    cardId,
                    CardCatalogAttributes(
                        rarity = CardCatalogAttributeRules.rarityLabel(
                            value.opt("rarity") as? String,
                        ),
                        finishes = finishes,
                        additionalVariants = additional,
                    ),
                )
            }
        }.toMutableMap()
    }


    private companion object {
        /**
         * Each file is stamped with this version, and any other value makes load fail, so the
         * cache starts empty.
         */
        const val SCHEMA_VERSION = 1
    }
}

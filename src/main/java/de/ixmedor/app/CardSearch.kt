/*
 * Builds normalized search text for cards and matches collector numbers against query keys.
 * indexedForSearch gives a card delta-name aliases and a space-joined searchText built from
 * searchKey. The other helpers turn printed collector numbers and set totals into comparable keys.
 */
package de.ixmedor.app

import java.text.Normalizer
import java.util.Locale

internal val QUERY_SEPARATOR = Regex("[^\\p{L}\\p{N}]+")

private val COLLECTOR_KEY = Regex("^([a-z]*)(\\d+)([a-z]*)$")

/**
 * Matches a number pair like "12/108" or "TG05 / TG30", but not when it touches other letters or
 * digits.
 */
internal val COLLECTOR_FRACTION = Regex(
    "(?i)(?<![\\p{L}\\p{N}])([a-z]{0,6}\\d{1,4}[a-z]?)" +
        "[ \\t]*/[ \\t]*([a-z]{0,6}\\d{1,4}[a-z]?)(?![\\p{L}\\p{N}])",
)

/**
 * Matches a δ or Δ sign, or the words "delta species"/"delta spezies", so each spelling can be
 * swapped for another.
 */
private val DELTA_NAME_MARKER = Regex("(?i)[δΔ]|\\bdelta[\\s-]*(?:species|spezies)\\b")

private val SEARCH_WHITESPACE = Regex("\\s+")

fun CardItem.indexedForSearch(): CardItem {
    val aliases = buildList {
        addAll(nameAliases)
        listOf(name).plus(nameAliases).forEach { base ->
            if (DELTA_NAME_MARKER.containsMatchIn(base)) {
                // For a base name "Pikachu δ", this adds "Pikachu Delta Species", "Pikachu
                // Delta-Spezies" and "Pikachu".
                listOf("Delta Species", "Delta-Spezies", "").forEach { delta ->
                    add(base.replace(DELTA_NAME_MARKER, delta).replace(SEARCH_WHITESPACE, " ").trim())
                }
            }
        }
    }
        .filter { it.isNotBlank() && !it.equals(name, ignoreCase = true) }
        .distinct()
    return copy(
        nameAliases = aliases,
        searchText = buildList {
            add(name)
            add(setName)
            add(setId)
            addAll(setAliases)
            addAll(aliases)
        }.map(::searchKey).filter(String::isNotBlank).distinct().joinToString(" "),
    )
}

fun CardItem.matchesSearch(rawQuery: String): Boolean = CatalogSearchQuery(rawQuery).matches(this)

internal fun matchesCardReference(
    value: String,
    collectorNumbers: Set<String>,
    setCodes: List<String>,
): Boolean {
    // First tries the whole value, then the value with each set code prefix removed, so "sv012"
    // can match key "12" when "sv" is a set code.
    if (normalizeCollectorNumber(value) in collectorNumbers) return true
    return setCodes.any { code ->
        value.startsWith(code) && normalizeCollectorNumber(value.removePrefix(code)) in collectorNumbers
    }
}

internal fun CardItem.denominatorKeys(): Set<String> {
    val printed = printedNumber.orEmpty()
    // Printed "12/108" gives the keys for "108".
    if ('/' in printed) return collectorNumberKeys(printed.substringAfter('/'))
    val official = setOfficialCardCount?.takeIf { it > 0 } ?: return emptySet()
    return buildSet {
        add(official.toString())
        // Printed "TG05" with an official count of 30 gives {"30", "tg30"}.
        val prefix = COLLECTOR_KEY.matchEntire(searchKey(printed))
            ?.groupValues
            ?.get(1)
            .orEmpty()
        if (prefix.isNotBlank()) add(prefix + official)
    }
}

internal fun collectorNumberKeys(value: String): Set<String> {
    val key = searchKey(value)
    if (key.isBlank()) return emptySet()
    return setOf(key, normalizeCollectorNumber(key))
}

internal fun normalizeCollectorNumber(value: String): String {
    val match = COLLECTOR_KEY.matchEntire(value) ?: return value
    // "007" becomes "7", and "000" becomes "0". Values that do not fit the letters-digits-letters
    // pattern come back unchanged.
    val digits = match.groupValues[2].trimStart('0').ifEmpty { "0" }
    return match.groupValues[1] + digits + match.groupValues[3]
}

/**
 * NFD splits accents into separate marks, and the letter-or-digit filter drops them, so "é"
 * becomes "e".
 */
internal fun searchKey(value: String): String =
    Normalizer.normalize(value, Normalizer.Form.NFD)
        .lowercase(Locale.ROOT)
        .replace("δ", "delta species")
        .filter(Char::isLetterOrDigit)

package de.ixmedor.app

import java.text.Normalizer
import java.util.Locale

/**
 * Only the first slash splits, so "TG05/TG30" yields the variants of "TG05" and of "TG30" together
 * in one set.
 */
internal fun scannerCollectorKeys(localId: String): Set<String> =
    localId.split('/', limit = 2)
        .flatMap { part -> scannerCollectorVariants(part) }
        .toSet()

internal fun scannerCollectorVariants(rawValue: String): Set<String> {
    val key = scannerKey(rawValue)
    if (key.isBlank()) return emptySet()

    return buildSet {
        normalizeCollectorKey(key)?.let(::add)
        add(key)
        SCANNER_DIGITS.find(key)?.value?.let { raw ->
            add(raw.trimStart('0').ifEmpty { "0" })
        }

        // Tries every letter prefix of up to six chars, so "tg05" yields "tg5" and the bare "5".
        for (prefixEnd in 0..minOf(6, key.length)) {
            val prefix = key.take(prefixEnd)
            val number = key.drop(prefixEnd)
            if (
                prefix.all(Char::isLetter) &&
                number.isNotEmpty() &&
                number.all { it.isDigit() || it in "oil" }
            ) {
                // Read OCR look-alikes as digits: o -> 0, i/l -> 1.
                val normalized = number
                    .map { char -> when (char) { 'o' -> '0'; 'i', 'l' -> '1'; else -> char } }
                    .joinToString("")
                    .trimStart('0')
                    .ifEmpty { "0" }
                add(prefix + normalized)
                // The bare number is kept too, so a scan without its letter prefix still matches.
                if (prefix.isNotEmpty()) add(normalized)
            }
        }
    }
}

private fun normalizeCollectorKey(value: String): String? {
    // A key that isn't letters-digits-letters is kept as-is unless blank.
    val match = SCANNER_COLLECTOR_KEY.matchEntire(value) ?: return value.takeIf { it.isNotBlank() }
    val digits = match.groupValues[2].trimStart('0').ifEmpty { "0" }
    return match.groupValues[1] + digits + match.groupValues[3]
}

/**
 * NFD splits accented letters into base plus mark, and the filter drops the mark, so "é" becomes
 * "e".
 */
internal fun scannerKey(value: String): String =
    Normalizer.normalize(value, Normalizer.Form.NFD)
        .lowercase(Locale.ROOT)
        .filter(Char::isLetterOrDigit)

internal val SCANNER_SEPARATOR = Regex("[^\\p{L}\\p{N}]+")

internal val SCANNER_DIGITS = Regex("\\d+")

internal val SCANNER_WHITESPACE = Regex("\\s+")

private val SCANNER_COLLECTOR_KEY = Regex("^([a-z]*)(\\d+)([a-z]*)$")

internal val COLLECTOR_FRACTION = Regex(
    "(?i)(?<![\\p{L}\\p{N}])([\\p{L}]{0,6}[ \\t]*[0-9OIl]{1,4}[\\p{L}]?)" +
        "[ \\t]*[/\\\\|][ \\t]*([\\p{L}]{0,6}[ \\t]*[0-9OIl]{1,4})(?![\\p{L}\\p{N}])",
)

internal val COMMON_CARD_SUFFIXES = setOf("ex", "gx", "v", "vmax", "vstar", "break", "lv", "x")

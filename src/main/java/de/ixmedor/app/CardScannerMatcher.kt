/*
 * Matches OCR text from a scanned card against a fixed card list and returns the top-ranked cards
 * plus a printed reference string. The constructor precomputes per-card number variants, name keys
 * and set codes, plus an index from number variants to cards. find() extracts evidence from the
 * text (collector fractions, set-code-plus-number tokens, lines and tokens). It narrows candidates
 * to number hits when there are any, then scores, sorts and caches the results. The top-level
 * helpers reduce text to lowercase letter/digit keys and expand collector numbers into
 * OCR-tolerant variants.
 */
package de.ixmedor.app

import java.text.Normalizer
import java.util.Locale

internal class CardScannerMatcher(cards: List<CardItem>) {
    /**
     * Cards are deduplicated by id, and aliases that reduce to the same scannerKey are kept once;
     * nameKey drops names that reduce to nothing.
     */
    private val entries: List<Entry> = cards.distinctBy(CardItem::id).map { card ->
        val printedNumber = card.printedNumber.orEmpty()
        Entry(
            card = card,
            numberKeys = scannerCollectorKeys(printedNumber),
            names = (listOf(card.name) + card.nameAliases)
                .distinctBy(::scannerKey)
                .mapNotNull(::nameKey),
            setCodes = (card.setAliases + card.setId)
                .map(::scannerKey)
                .filter(String::isNotBlank)
                .toSet(),
        )
    }
    /**
     * One variant can map to several entries; for example, every card printed as number 12 shares
     * the key "12".
     */
    private val numberIndex = entries
        .flatMap { entry -> entry.numberKeys.map { number -> number to entry } }
        .groupBy({ it.first }, { it.second })
    /**
     * Only codes of three or more characters, or codes containing a digit, may anchor a coded
     * reference, so short letter-only codes are never read as set codes in free text.
     */
    private val referenceSetCodes = entries
        .flatMap(Entry::setCodes)
        .filter { it.length >= 3 || it.any(Char::isDigit) }
        .toSet()
    /**
     * Access order plus the size cap in find() makes this a 32-entry least-recently-used cache;
     * reads also reorder it, so every access is synchronized.
     */
    private val lookupCache = LinkedHashMap<LookupKey, ScannerLookupResult>(32, 0.75f, true)

    fun find(rawText: String, limit: Int = 6): ScannerLookupResult {
        // Trivial input returns an empty result and is not cached.
        if (rawText.isBlank() || entries.isEmpty()) return ScannerLookupResult(emptyList(), null)

        val cacheKey = LookupKey(rawText, limit)
        synchronized(lookupCache) { lookupCache[cacheKey] }?.let { return it }

        val evidence = evidenceFrom(rawText)
        val candidatesByNumber = evidence.numberKeys
            .flatMap { numberIndex[it].orEmpty() }
            .distinctBy { it.card.id }
        val hasNumberMatch = candidatesByNumber.isNotEmpty()
        // With a number hit, only those cards are scored and fuzzy names are allowed; otherwise
        // every card is scored, and names must match exactly or by tokens.
        val ranked = (candidatesByNumber.ifEmpty { entries })
            .mapNotNull { entry ->
                val exactNumber = entry.numberKeys.any(evidence.numberKeys::contains)
                val setCode = entry.matchingSetCode(evidence)
                val sameLineNumber = exactNumber && setCode != null &&
                    entry.hasCodeAndNumberOnSameLine(setCode, evidence)
                val officialCountMatches = entry.card.setOfficialCardCount
                    ?.let(evidence.denominatorValues::contains) == true
                val countBonus = if (officialCountMatches) 70 else 0
                val nameScore = entry.bestNameScore(evidence, allowFuzzy = hasNumberMatch)
                // For example, an exact number with its set code on the same line, an exact name
                // line (122) and a matching official count scores 122 + 260 + 70 = 452. Without
                // any number, a name alone needs 104 or more, so a single-token hit (96) is
                // dropped.
                when {
                    sameLineNumber -> Ranked(entry, nameScore + 260 + countBonus)
                    exactNumber -> Ranked(entry, nameScore + 150 + (if (setCode != null) 45 else 0) + countBonus)
                    setCode != null && nameScore >= 86 -> Ranked(entry, nameScore + 55)
                    nameScore >= 104 -> Ranked(entry, nameScore)
                    else -> null
                }
            }
            .sortedWith(
                compareByDescending<Ranked> { it.score }
                    .thenBy { it.entry.card.setReleaseDate }
                    .thenBy { it.entry.card.localId },
            )
            .distinctBy { it.entry.card.id }
        val matches = ranked.take(limit).map { it.entry.card }
        val result = ScannerLookupResult(matches, evidence.reference)
        synchronized(lookupCache) {
            lookupCache[cacheKey] = result
            // The first key in access order is the least recently used one, so this evicts it once
            // the map exceeds 32 entries.
            if (lookupCache.size > 32) lookupCache.remove(lookupCache.keys.first())
        }
        return result
    }

    private fun evidenceFrom(rawText: String): OcrEvidence {
        val lines = rawText.lineSequence().map(::ocrDisplayLine).filter(String::isNotBlank).toList()
        val lineKeys = lines.map(::scannerKey).filter(String::isNotBlank)
        val lineTokens = lines.map { line ->
            line.split(SCANNER_SEPARATOR).map(::scannerKey).filter(String::isNotBlank)
        }
        // Each fraction's second part yields the denominator; for example, "45 / 198" gives 198,
        // which feeds the official-count bonus.
        val denominators = SCANNER_COLLECTOR_FRACTION.findAll(rawText)
            .flatMap { match ->
                scannerCollectorVariants(match.groupValues[2]).mapNotNull { variant ->
                    SCANNER_DIGITS.find(variant)?.value?.toIntOrNull()
                }
            }
            .toSet()
        val referenceCodes = lineTokens.mapNotNull(::codedReference)
        // Numerators of fractions and numbers from coded references both count as number evidence.
        val numberKeys = buildSet {
            SCANNER_COLLECTOR_FRACTION.findAll(rawText).forEach { match ->
                addAll(scannerCollectorVariants(match.groupValues[1]))
            }
            referenceCodes.forEach { addAll(scannerCollectorVariants(it.second)) }
        }

        return OcrEvidence(
            compactText = scannerKey(rawText),
            lineKeys = lineKeys,
            lineTokens = lineTokens,
            tokenKeys = lineTokens.flatten().toSet(),
            numberKeys = numberKeys,
            denominatorValues = denominators,
            reference = SCANNER_COLLECTOR_FRACTION.find(rawText)?.value
                ?.replace(SCANNER_WHITESPACE, "")
                ?: referenceCodes.firstOrNull()?.let { (set, number) -> "${set.uppercase()} ${number.uppercase()}" },
        )
    }

    /**
     * The first pass needs the set code as its own token and takes the first other plausible token
     * on that line as the number.
     */
    private fun codedReference(tokens: List<String>): Pair<String, String>? {
        tokens.firstOrNull(referenceSetCodes::contains)?.let { setCode ->
            tokens.firstOrNull { token ->
                token != setCode && plausibleCollectorToken(token)
            }?.let { number -> return setCode to number }
        }

        // The second pass handles a code glued to its number, taking the longest matching prefix:
        // with codes "ab" and "abc", "abc12" splits into "abc" and "12".
        for (token in tokens) {
            val setCode = referenceSetCodes
                .filter { code -> token.startsWith(code) && token.length > code.length }
                .maxByOrNull(String::length)
                ?: continue
            val number = token.removePrefix(setCode)
            if (plausibleCollectorToken(number)) return setCode to number
        }
        return null
    }

    private data class Entry(
        val card: CardItem,
        val numberKeys: Set<String>,
        val names: List<NameKey>,
        val setCodes: Set<String>,
    )

    private data class NameKey(
        val compact: String,
        val tokens: Set<String>,
    )

    private data class OcrEvidence(
        val compactText: String,
        val lineKeys: List<String>,
        val lineTokens: List<List<String>>,
        val tokenKeys: Set<String>,
        val numberKeys: Set<String>,
        val denominatorValues: Set<Int>,
        val reference: String?,
    )

    private data class Ranked(
        val entry: Entry,
        val score: Int,
    )

    private data class LookupKey(
        val text: String,
        val limit: Int,
    )

    /**
     * Accepts 1 to 7 characters containing a digit whose first digit run has at most four digits
     * and is not a year between 1900 and 2100, so "2023" is rejected while "023" passes.
     */
    private fun plausibleCollectorToken(value: String): Boolean {
        if (value.length !in 1..7 || value.none(Char::isDigit)) return false
        val digits = SCANNER_DIGITS.find(value)?.value ?: return false
        if (digits.length > 4) return false
        val number = digits.toIntOrNull()
        return number == null || number !in 1900..2100
    }

    /**
     * A line may start with the code only when the code has three or more characters, which keeps
     * short codes from matching the first letters of unrelated lines.
     */
    private fun Entry.matchingSetCode(evidence: OcrEvidence): String? =
        setCodes.firstOrNull { code ->
            code in evidence.tokenKeys || evidence.lineKeys.any { line ->
                line == code || code.length >= 3 && line.startsWith(code)
            }
        }

    /**
     * Short letter-only codes never count. The fallback finds the code and number written together
     * inside one line key, such as "abc12".
     */
    private fun Entry.hasCodeAndNumberOnSameLine(code: String, evidence: OcrEvidence): Boolean {
        if (code.length < 3 && code.none(Char::isDigit)) return false
        return evidence.lineTokens.any { tokens ->
            tokens.any { token -> token == code || token.startsWith(code) } &&
                tokens.any { token ->
                    scannerCollectorVariants(token).any(numberKeys::contains)
                }
        } || evidence.lineKeys.any { line -> numberKeys.any { number -> line.contains(code + number) } }
    }

    private fun Entry.bestNameScore(evidence: OcrEvidence, allowFuzzy: Boolean): Int =
        names.maxOfOrNull { it.score(evidence, allowFuzzy) } ?: 0

    /**
     * Tiers: 122 for a whole line equal to the name, 116 for the name inside one line, and 108 for
     * the name anywhere in the text, including across line breaks.
     */
    private fun NameKey.score(evidence: OcrEvidence, allowFuzzy: Boolean): Int {
        if (compact.isBlank()) return 0
        if (evidence.lineKeys.any { it == compact }) return 122
        if (compact.length >= 4 && evidence.lineKeys.any { it.contains(compact) }) return 116
        if (compact.length >= 4 && compact in evidence.compactText) return 108

        // Suffix tokens are ignored, so a name like "foo ex" is judged on "foo" alone and can
        // score 96.
        val importantTokens = tokens.filterNot { it in COMMON_CARD_SUFFIXES }
        if (importantTokens.isNotEmpty()) {
            val hits = importantTokens.count(evidence.tokenKeys::contains)
            if (hits == importantTokens.size) return if (importantTokens.size > 1) 105 else 96
            // Two of three tokens (0.666…) reach 82, but one of two (0.5) does not.
            if (importantTokens.size > 1 && hits.toDouble() / importantTokens.size >= 0.66) return 82
        }

        if (!allowFuzzy || compact.length < 5) return 0
        // Only lines between half and double the name's length are compared. For example,
        // "abcdefgh" against "abcdefxh" differs by one edit over 8 characters, giving 0.875 and a
        // score of 88.
        val closestLine = evidence.lineKeys
            .filter { it.length in (compact.length / 2)..(compact.length * 2) }
            .maxOfOrNull { compact.similarityTo(it) } ?: 0.0
        return when {
            closestLine >= 0.88 -> 100
            closestLine >= 0.78 -> 88
            closestLine >= 0.68 -> 72
            else -> 0
        }
    }

    /**
     * Edit distance is scaled by the longer length, so two empty strings count as identical.
     */
    private fun String.similarityTo(other: String): Double {
        val longest = maxOf(length, other.length)
        if (longest == 0) return 1.0
        return 1.0 - levenshtein(this, other).toDouble() / longest
    }

    /**
     * Two-row Levenshtein distance uses O(right.length) memory. After each left character the rows
     * are swapped, so previous always holds the latest row; an empty left string returns
     * right.length.
     */
    private fun levenshtein(left: String, right: String): Int {
        var previous = IntArray(right.length + 1) { it }
        var current = IntArray(right.length + 1)
        left.forEachIndexed { leftIndex, leftChar ->
            current[0] = leftIndex + 1
            right.indices.forEach { rightIndex ->
                val replacement = previous[rightIndex] + if (leftChar == right[rightIndex]) 0 else 1
                current[rightIndex + 1] = minOf(current[rightIndex] + 1, previous[rightIndex + 1] + 1, replacement)
            }
            val swap = previous
            previous = current
            current = swap
        }
        return previous[right.length]
    }

    private fun nameKey(value: String): NameKey? {
        val compact = scannerKey(value)
        if (compact.isBlank()) return null
        return NameKey(compact, value.split(SCANNER_SEPARATOR).map(::scannerKey).filter(String::isNotBlank).toSet())
    }
}

/**
 * The value is split at the first '/' only, so "12/99" contributes variants of both "12" and "99"
 * to the card's keys.
 */
internal fun scannerCollectorKeys(localId: String): Set<String> =
    localId.split('/', limit = 2)
        .flatMap { part -> scannerCollectorVariants(part) }
        .toSet()

/**
 * For example, "SV012" yields {"sv12", "sv012", "12"}. "l5" yields {"l5", "5", "15"}, because the
 * leading "l" is tried both as a prefix and as a misread 1.
 */
internal fun scannerCollectorVariants(rawValue: String): Set<String> {
    val key = scannerKey(rawValue)
    if (key.isBlank()) return emptySet()

    return buildSet {
        normalizeCollectorKey(key)?.let(::add)
        add(key)
        SCANNER_DIGITS.find(key)?.value?.let { raw ->
            add(raw.trimStart('0').ifEmpty { "0" })
        }

        // Letter prefixes of up to six characters are tried, including the empty prefix.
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
                if (prefix.isNotEmpty()) add(normalized)
            }
        }
    }
}

/**
 * Strips leading zeros between letter parts ("a007b" becomes "a7b"). Values of any other shape are
 * returned unchanged, and blank values return null.
 */
private fun normalizeCollectorKey(value: String): String? {
    val match = SCANNER_COLLECTOR_KEY.matchEntire(value) ?: return value.takeIf { it.isNotBlank() }
    val digits = match.groupValues[2].trimStart('0').ifEmpty { "0" }
    return match.groupValues[1] + digits + match.groupValues[3]
}

/**
 * NFD splits accented letters into a base letter plus combining marks, and the filter drops the
 * marks, so "É" becomes "e".
 */
internal fun scannerKey(value: String): String =
    Normalizer.normalize(value, Normalizer.Form.NFD)
        .lowercase(Locale.ROOT)
        .filter(Char::isLetterOrDigit)

internal val SCANNER_SEPARATOR = Regex("[^\\p{L}\\p{N}]+")

internal val SCANNER_DIGITS = Regex("\\d+")

internal val SCANNER_WHITESPACE = Regex("\\s+")

private val SCANNER_COLLECTOR_KEY = Regex("^([a-z]*)(\\d+)([a-z]*)$")

/**
 * Matches up to six letters, then 1–4 digits or O/I/l with an optional letter, a '/', '\' or '|'
 * separator, and the same shape without the trailing letter. Neither end may touch another letter
 * or digit, and matching ignores case.
 */
internal val SCANNER_COLLECTOR_FRACTION = Regex(
    "(?i)(?<![\\p{L}\\p{N}])([\\p{L}]{0,6}[ \\t]*[0-9OIl]{1,4}[\\p{L}]?)" +
        "[ \\t]*[/\\\\|][ \\t]*([\\p{L}]{0,6}[ \\t]*[0-9OIl]{1,4})(?![\\p{L}\\p{N}])",
)

/**
 * Token scoring skips these suffix tokens.
 */
internal val COMMON_CARD_SUFFIXES = setOf("ex", "gx", "v", "vmax", "vstar", "break", "lv", "x")

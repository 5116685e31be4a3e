/*
 * Turns a CSV export into a CollectionImportPreview. read loads at most 20 MB through
 * readUtf8Limited, strips a byte order mark, picks the separator and hands the text to parseCsv,
 * which yields rows of raw string fields. The header row, normalized by normalizedHeader, supplies
 * column positions that decide how each later row is read: as a portfolio value point, a custom
 * set, or a card with quantity, wishlist flag and copy details. Broken structure aborts with an
 * IllegalArgumentException carrying a German message, while unusable card rows are only counted as
 * skipped.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Reads CSV files exported by Card Case.
 *
 * The importer accepts comma as well as semicolon as the field separator;
 * the first line decides which one is used.
 */
object CollectionImporter {
    /**
     * 20 * 1024 * 1024 is 20,971,520 bytes, the ceiling readUtf8Limited enforces while reading.
     */
    private const val MAX_BYTES = 20 * 1024 * 1024
    /**
     * A quantity of 0 is allowed and removes the card from the result; anything above this bound
     * makes the row skipped.
     */
    private const val MAX_QUANTITY = 999
    /**
     * Matched against normalized headers, so "Karten-ID", "card_id" or "Card ID" all resolve to
     * one of these entries.
     */
    private val ID_HEADERS = setOf("kartenid", "cardid", "id")
    private val QUANTITY_HEADERS = setOf("menge", "anzahl", "quantity", "count")

    fun read(context: Context, uri: Uri, knownCardIds: Set<String>): CollectionImportPreview {
        // A null stream from the resolver becomes an error. The BOM is removed after decoding,
        // because otherwise the first header would not match any known name.
        val text = (context.contentResolver.openInputStream(uri)?.use(::readUtf8Limited)
            ?: throw IllegalArgumentException("Die CSV-Datei konnte nicht geöffnet werden."))
            .removePrefix("\uFEFF")

        val firstLine = text.lineSequence().firstOrNull().orEmpty()
        // Any semicolon in the first line selects ';', even one inside a quoted header. For
        // example, "Karten-ID;Menge" gives ';' and "cardId,count" gives ','.
        val delimiter = if (firstLine.contains(';')) ';' else ','
        val table = parseCsv(text, delimiter)
        if (table.isEmpty()) throw IllegalArgumentException("Die CSV-Datei ist leer.")

        val headers = table.first().map(::normalizedHeader)
        // indexOfFirst takes the leftmost matching column when several aliases are present.
        val idIndex = headers.indexOfFirst { it in ID_HEADERS }
        val quantityIndex = headers.indexOfFirst { it in QUANTITY_HEADERS }
        val wantlistIndex = headers.indexOf("wunschliste")
        val hasWantlist = wantlistIndex >= 0
        val conditionIndex = headers.indexOf("zustandsmengen")
        val copyIndex = headers.indexOf("exemplarmerkmale")
        // Either copy column switches on copy parsing and marks the preview as containing a
        // condition backup.
        val hasCopyCounts = conditionIndex >= 0 || copyIndex >= 0
        val rowTypeIndex = headers.indexOf("datentyp")
        val customSetIdIndex = headers.indexOf("eigenessetid")
        val customSetNameIndex = headers.indexOf("eigenessetname")
        val customSetCodeIndex = headers.indexOf("eigenessetkürzel")
        val customSetCardsIndex = headers.indexOf("eigenessetkartenids")
        val customSetCreatedIndex = headers.indexOf("eigenesseterstellt")
        // History and custom-set backups are only flagged when both their key columns exist. The
        // flags affect the final emptiness check and the preview flags.
        val hasCustomSets = customSetIdIndex >= 0 && customSetNameIndex >= 0
        val portfolioTimestampIndex = headers.indexOf("verlaufzeitstempel")
        val portfolioValueIndex = headers.indexOf("verlaufwerteur")
        val hasPortfolioHistory = portfolioTimestampIndex >= 0 && portfolioValueIndex >= 0
        if (idIndex < 0 || quantityIndex < 0) {
            throw IllegalArgumentException("Das ist keine Card-Case-Exportdatei. Die Spalten Karten-ID und Menge fehlen.")
        }

        // Linked collections keep first-seen file order for cards, sets and unknown IDs.
        // Re-assigning an existing key keeps its original position.
        val quantities = linkedMapOf<String, Int>()
        val copyCounts = linkedMapOf<String, Map<CardCopy, Int>>()
        val wanted = linkedSetOf<String>()
        val customSets = linkedMapOf<String, CustomCardSet>()
        val portfolioHistory = linkedMapOf<Long, PortfolioSnapshot>()
        val warnings = linkedSetOf<String>()
        var ignoredRows = 0
        var updatedQuantities = 0

        // Later rows for the same card overwrite earlier ones; updatedQuantities counts each such
        // repeat.
        table.drop(1).forEach { row ->
            if (row.isEmpty() || row.all { it.isNullOrBlank() }) return@forEach
            // Without a Datentyp column, rowTypeIndex is -1, getOrNull yields null and every row
            // takes the card path.
            val rowType = row.getOrNull(rowTypeIndex)?.trim()?.lowercase(Locale.GERMANY).orEmpty()
            if (rowType == "sammlungswert") {
                if (!hasPortfolioHistory) {
                    throw IllegalArgumentException("In der CSV fehlen die Spalten für den Sammlungswertverlauf.")
                }
                val timestamp = row.getOrNull(portfolioTimestampIndex)?.trim()?.toLongOrNull()
                // A decimal comma is accepted, so "12,50" parses as 12.5.
                val value = row.getOrNull(portfolioValueIndex)?.trim()
                    ?.replace(',', '.')
                    ?.toDoubleOrNull()
                if (timestamp == null || timestamp <= 0L || value == null || value.isInfinite() || value.isNaN() || value < 0.0) {
                    throw IllegalArgumentException("Die CSV enthält ungültige oder doppelte Verlaufspunkte.")
                }
                // A repeated timestamp is rejected rather than overwritten, so every history point
                // is unique.
                if (portfolioHistory.containsKey(timestamp)) {
                    throw IllegalArgumentException("Die CSV enthält ungültige oder doppelte Verlaufspunkte.")
                }
                portfolioHistory[timestamp] = PortfolioSnapshot(timestamp, value)
                return@forEach
            }
            if (rowType == "eigenes set") {
                val setId = row.getOrNull(customSetIdIndex)?.trim().orEmpty()
                val setName = row.getOrNull(customSetNameIndex)?.trim().orEmpty()
                if (!CustomSetStore.isCustomSetId(setId) || setName.isBlank()) {
                    ignoredRows += 1
                    return@forEach
                }
                val code = CustomSetStore.normalizeCode(
                    row.getOrNull(customSetCodeIndex).orEmpty(),
                    setName,
                )
                // Only IDs present in knownCardIds are kept, and duplicates are dropped. For
                // example, "a, b,,a" with a and b known gives [a, b].
                val cardIds = row.getOrNull(customSetCardsIndex).orEmpty()
                    .split(',')
                    .map { it.trim() }
                    .filter { it.isNotBlank() && it in knownCardIds }
                    .distinct()
                // A missing or non-numeric creation time falls back to the import moment.
                val createdAt = row.getOrNull(customSetCreatedIndex)?.trim()?.toLongOrNull()
                    ?: System.currentTimeMillis()
                // A later row with the same set ID replaces the earlier set.
                customSets[setId] = CustomCardSet(setId, setName.take(CustomSetStore.MAX_NAME_LENGTH), code, cardIds, createdAt)
                return@forEach
            }
            // Unknown row types are an error only in files that carry history columns. In other
            // files they fall through and are read as card rows.
            if (hasPortfolioHistory && rowType.isNotBlank() && rowType != "karte") {
                throw IllegalArgumentException("Die CSV enthält einen unbekannten Datentyp: $rowType")
            }
            // Rows too short to reach both key columns are counted as skipped instead of failing
            // with an index error.
            if (idIndex >= row.size || quantityIndex >= row.size) {
                ignoredRows += 1
                return@forEach
            }
            val cardId = row[idIndex].trim()
            val quantity = row[quantityIndex].trim().toIntOrNull()
            if (cardId.isBlank() || quantity == null || quantity !in 0..MAX_QUANTITY) {
                ignoredRows += 1
                return@forEach
            }
            // Unknown IDs are reported once each through the linked set and do not count as
            // skipped rows.
            if (cardId !in knownCardIds) {
                warnings += cardId
                return@forEach
            }
            if (hasWantlist) {
                val desired = row.getOrNull(wantlistIndex)
                    ?.trim()
                    ?.lowercase(Locale.GERMANY)
                if (desired in setOf("ja", "true", "1", "yes")) wanted += cardId
            }
            if (hasCopyCounts) {
                val explicitCopies = row.getOrNull(copyIndex).orEmpty()
                // The newer copy-feature column wins. The condition column is used only when the
                // copy column is blank, and each condition is wrapped in a CardCopy.
                val importedCopies = if (explicitCopies.isNotBlank()) {
                    CollectionCopyStore.parseCsv(explicitCopies, quantity)
                } else {
                    val legacy = row.getOrNull(conditionIndex).orEmpty()
                    CollectionConditionStore.parseCsv(legacy, quantity)
                        .entries
                        .associate { (condition, amount) -> CardCopy(condition) to amount }
                }
                // An empty result also clears copies stored for this card by an earlier row.
                if (importedCopies.isEmpty()) copyCounts.remove(cardId) else copyCounts[cardId] = importedCopies
            }

            // Counts repeats only while the card is still present. For the rows X=2, X=0, X=3, the
            // third row is not counted, because the second row removed X.
            if (cardId in quantities) updatedQuantities += 1
            if (quantity == 0) {
                quantities.remove(cardId)
                copyCounts.remove(cardId)
            } else {
                quantities[cardId] = quantity
            }
        }

        // Throws only when no card, no unknown ID, no set and none of the backup column groups was
        // found. A file with just "Karten-ID;Menge" and no rows ends here.
        if (
            quantities.isEmpty() &&
            warnings.isEmpty() &&
            customSets.isEmpty() &&
            !hasCustomSets &&
            !hasWantlist &&
            !hasPortfolioHistory
        ) {
            throw IllegalArgumentException("Die CSV-Datei enthält keine gültigen Sammlungsdaten.")
        }
        return CollectionImportPreview(
            quantities = quantities,
            copies = copyCounts,
            includesConditionBackup = hasCopyCounts,
            wishedCardIds = wanted,
            includesWishlistBackup = hasWantlist,
            customSets = customSets.values.toList(),
            includesCustomSetBackup = hasCustomSets,
            portfolioHistory = portfolioHistory.values.sortedBy { it.timestamp },
            includesPortfolioHistoryBackup = hasPortfolioHistory,
            importedRows = quantities.size,
            totalQuantity = quantities.values.sum(),
            unknownIds = warnings.toList(),
            skippedRows = ignoredRows,
            duplicateRows = updatedQuantities,
        )
    }

    private fun readUtf8Limited(input: InputStream): String {
        val buffer = ByteArrayOutputStream()
        val chunk = ByteArray(DEFAULT_BUFFER_SIZE)
        var total = 0
        while (true) {
            val read = input.read(chunk)
            if (read < 0) break
            // The total is checked before the chunk is written, so the buffer never holds more
            // than MAX_BYTES.
            total += read
            if (total > MAX_BYTES) throw IllegalArgumentException("Die CSV-Datei ist größer als 20 MB.")
            buffer.write(chunk, 0, read)
        }
        // Decoding happens once at the end, so a multi-byte character split across two chunks is
        // still decoded correctly.
        return buffer.toString(StandardCharsets.UTF_8.name())
    }

    private fun parseCsv(text: String, delimiter: Char): List<List<String>> {
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val field = StringBuilder()
        var insideQuotes = false
        var index = 0
        while (index < text.length) {
            val character = text[index]
            when {
                // Inside quotes, a doubled quote becomes one literal quote, and index skips the
                // second one. For example, "b""c" yields b"c.
                character == '"' && insideQuotes && index + 1 < text.length && text[index + 1] == '"' -> {
                    field.append('"')
                    index += 1
                }
                // Any quote toggles quoted mode, not only one at the start of a field. The quote
                // characters themselves are never kept.
                character == '"' -> insideQuotes = !insideQuotes
                character == delimiter && !insideQuotes -> {
                    row += field.toString()
                    field.setLength(0)
                }
                (character == '\n' || character == '\r') && !insideQuotes -> {
                    // A \r\n pair counts as one line break, so Windows files do not produce empty
                    // rows.
                    if (character == '\r' && index + 1 < text.length && text[index + 1] == '\n') index += 1
                    row += field.toString()
                    field.setLength(0)
                    rows += row
                    row = mutableListOf()
                }
                else -> field.append(character)
            }
            index += 1
        }
        // A trailing newline leaves field and row empty, so no extra empty row is added. A blank
        // line in the middle still yields [""], which read skips.
        if (field.isNotEmpty() || row.isNotEmpty()) {
            row += field.toString()
            rows += row
        }
        // Checked after the loop, so an opening quote that is never closed fails the whole import.
        if (insideQuotes) throw IllegalArgumentException("Die CSV-Datei enthält ein nicht geschlossenes Textfeld.")
        return rows
    }

    private fun normalizedHeader(value: String): String {
        // "Eigenes Set Kürzel" becomes "eigenessetkürzel". Umlauts stay, and only hyphens,
        // underscores and spaces are removed.
        return value.trim().lowercase(Locale.GERMANY).replace("-", "").replace("_", "").replace(" ", "")
    }
}

/*
 * Writes collection data and per-set missing-card lists into semicolon-separated UTF-8 CSV files
 * under the cache's exports folder, then hands a file on by copying it into a user-chosen document
 * URI or sending it through a share chooser. createCsv merges owned counts, wishlist flags,
 * per-copy data, custom sets and portfolio history into one file. In that file the first column
 * names the row kind, and each kind fills only its own columns. The missing-card CSV and the
 * missing-card text share one sort order and one card-number fallback. Callers create a file
 * first, then pass the returned File to save or share.
 */
package de.ixmedor.app

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object CollectionExporter {
    /**
     * Hyphens and an underscore keep colons out of file names. With minute precision, two exports
     * in the same minute get the same name, and the later one overwrites the earlier.
     */
    private val fileTimestamp: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm")

    fun suggestedFileName(): String {
        val timestamp = LocalDateTime.now().format(fileTimestamp)
        return "card-case-sammlung-$timestamp.csv"
    }

    fun suggestedMissingCardsFileName(setName: String): String {
        // Example: "Karmesin & Purpur" lowercases to "karmesin & purpur", and the run " & "
        // collapses to one hyphen, giving "karmesin-purpur". A name made only of symbols trims to
        // empty and falls back to "set".
        val slug = setName.lowercase(Locale.GERMANY)
            .replace(Regex("[^a-z0-9äöüß]+"), "-")
            .trim('-')
            .ifBlank { "set" }
        val timestamp = LocalDateTime.now().format(fileTimestamp)
        return "card-case-fehlende-karten-$slug-$timestamp.csv"
    }

    fun createCsv(
        context: Context,
        cards: List<CardItem>,
        owned: Map<String, Int>,
        copies: Map<String, Map<CardCopy, Int>>,
        wished: Map<String, Boolean>,
        customSets: List<CustomCardSet>,
        portfolioHistory: List<PortfolioSnapshot>,
    ): File {
        val cardsById = cards.associateBy { it.id }
        // Set union, so a card that is both owned and wished appears once. A wished card with no
        // positive count is exported with quantity 0.
        val ids = owned.filterValues { it > 0 }.keys + wished.filterValues { it }.keys
        // The card is null when the id is missing from cards; its empty set name then sorts first.
        // Numeric local ids sort by value ("9" before "10"), and non-numeric ones follow them in
        // string order.
        val entries = ids.map { id -> ExportEntry(id, owned[id] ?: 0, cardsById[id]) }
            .sortedWith(
                compareBy<ExportEntry> { it.card?.setName ?: "" }
                    .thenBy { it.card?.localId?.toIntOrNull() ?: Int.MAX_VALUE }
                    .thenBy { it.card?.localId.orEmpty() }
                    .thenBy { it.card?.name.orEmpty() }
                    .thenBy { it.id },
            )
        // Both export paths write into this same cache folder, which share must be able to expose
        // through FileProvider.
        val exportDirectory = File(context.cacheDir, "exports")
        exportDirectory.mkdirs()
        val file = File(exportDirectory, suggestedFileName())

        // A byte order mark at the start lets spreadsheet programs recognise the UTF-8 encoding.
        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            writer.append('\uFEFF')
            // The header has 20 columns, and every row below passes exactly 20 values, padding the
            // other kinds' columns with empty strings, so the columns stay aligned.
            writer.append(
                csvRow(
                    "Datentyp",
                    "Karten-ID",
                    "Set",
                    "Set-Kürzel",
                    "Kartennummer",
                    "Kartenname",
                    "Menge",
                    "Wunschliste",
                    "Tiefstpreis EUR",
                    "Gesamtwert EUR",
                    "Cardmarket-Link",
                    "Eigenes-Set-ID",
                    "Eigenes-Set-Name",
                    "Eigenes-Set-Kürzel",
                    "Eigenes-Set-Karten-IDs",
                    "Eigenes-Set-Erstellt",
                    "Verlauf-Zeitstempel",
                    "Verlauf-Wert EUR",
                    "Zustandsmengen",
                    "Exemplarmerkmale",
                ),
            ).append('\n')
            entries.forEach { entry ->
                val card = entry.card
                val lowPrice = card?.lowPrice
                // The number column takes sourceReference if not blank, else printedNumber if not
                // blank, else localId. The total is low price times quantity, so 1.5 × 3 gives
                // "4,50". With no price, both price columns stay empty.
                writer.append(
                    csvRow(
                        "Karte",
                        entry.id,
                        card?.setName.orEmpty(),
                        card?.setCode().orEmpty(),
                        card?.sourceReference?.takeIf { it.isNotBlank() } ?: card?.printedNumber?.takeIf { it.isNotBlank() } ?: card?.localId.orEmpty(),
                        card?.name.orEmpty(),
                        entry.quantity.toString(),
                        if (wished[entry.id] == true) "ja" else "nein",
                        lowPrice?.decimal().orEmpty(),
                        lowPrice?.let { (it * entry.quantity).decimal() }.orEmpty(),
                        card?.cardmarketProductId?.cardmarketUrl().orEmpty(),
                        "", "", "", "", "", "", "",
                        CollectionConditionStore.csvValue(
                            CollectionCopyStore.conditionCounts(copies[entry.id] ?: emptyMap()),
                        ),
                        CollectionCopyStore.csvValue(copies[entry.id] ?: emptyMap()),
                    ),
                ).append('\n')
            }
            // Rows are ordered by creation time. Card ids are de-duplicated and comma-joined,
            // which is harmless inside a quoted, semicolon-separated field.
            customSets.sortedBy { it.createdAt }.forEach { customSet ->
                writer.append(
                    csvRow(
                        "Eigenes Set",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        customSet.id,
                        customSet.name,
                        customSet.code,
                        customSet.cardIds.distinct().joinToString(","),
                        customSet.createdAt.toString(),
                        "", "", "", "",
                    ),
                ).append('\n')
            }
            // The value is written with toString, so it uses a dot decimal, unlike the
            // comma-formatted card price columns.
            portfolioHistory.sortedBy { it.timestamp }.forEach { snapshot ->
                writer.append(
                    csvRow(
                        "Sammlungswert",
                        "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "",
                        snapshot.timestamp.toString(),
                        snapshot.value.toString(),
                        "", "",
                    ),
                ).append('\n')
            }
        }
        return file
    }

    fun createMissingCardsCsv(
        context: Context,
        setName: String,
        cards: List<CardItem>,
    ): File {
        // Uses the same ordering as shareMissingCardsText, so the file and the text list match.
        val sortedCards = cards.sortedForMissingExport()
        val exportDirectory = File(context.cacheDir, "exports")
        exportDirectory.mkdirs()
        val file = File(exportDirectory, suggestedMissingCardsFileName(setName))

        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            writer.append('\uFEFF')
            writer.append(csvRow("Set", "Set-Kürzel", "Kartennummer", "Kartenname")).append('\n')
            sortedCards.forEach { card ->
                writer.append(
                    csvRow(
                        setName,
                        card.setCode(),
                        card.sourceReference?.takeIf { it.isNotBlank() } ?: card.printedNumber?.takeIf { it.isNotBlank() } ?: card.localId,
                        card.name,
                    ),
                ).append('\n')
            }
        }
        return file
    }

    fun save(context: Context, file: File, destination: Uri) {
        // Mode "wt" truncates the target, so a shorter export leaves no old trailing bytes. A null
        // stream throws IllegalStateException with the message shown.
        context.contentResolver.openOutputStream(destination, "wt")?.use { output ->
            file.inputStream().use { input -> input.copyTo(output) }
        } ?: error("Die ausgewählte Datei konnte nicht geöffnet werden.")
    }

    fun share(context: Context, file: File) {
        // The authority must match a FileProvider declared for this package, and that provider
        // must cover the exports cache folder; otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        // The read-grant flag, together with the ClipData holding the same URI, lets the receiving
        // app open the content URI.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/csv")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, "Card Case Sammlung")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .apply { setClipData(ClipData.newUri(context.contentResolver, file.name, uri)) }

        context.startActivity(Intent.createChooser(intent, "Sammlung teilen"))
    }

    fun shareMissingCardsText(
        context: Context,
        setName: String,
        cards: List<CardItem>,
    ) {
        val sortedCards = cards.sortedForMissingExport()
        // trimEnd drops the newline left by the last appendLine.
        val body = buildString {
            appendLine("Card Case – Fehlende Karten")
            appendLine(setName)
            appendLine("${sortedCards.size} Karten fehlen")
            appendLine()
            sortedCards.forEach { card ->
                val number = card.sourceReference?.takeIf { it.isNotBlank() }
                    ?: card.printedNumber?.takeIf { it.isNotBlank() }
                    ?: card.localId
                appendLine("$number – ${card.name}")
            }
        }.trimEnd()

        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Fehlende Karten – $setName")
            .putExtra(Intent.EXTRA_TEXT, body)

        context.startActivity(Intent.createChooser(intent, "Fehlende Karten teilen"))
    }

    /**
     * Numeric local ids come first in value order. Ties and non-numeric ids fall through to
     * numberPart, then the raw id, then the name.
     */
    private fun List<CardItem>.sortedForMissingExport(): List<CardItem> = sortedWith(
        compareBy<CardItem> { it.localId.toIntOrNull() ?: Int.MAX_VALUE }
            .thenBy { CatalogRepository.numberPart(it.localId) }
            .thenBy { it.localId }
            .thenBy { it.name },
    )

    /**
     * Prefers the first alias, uppercased, and falls back to the set id.
     */
    private fun CardItem.setCode(): String =
        setAliases.firstOrNull()?.uppercase(Locale.ROOT) ?: setId.uppercase(Locale.ROOT)

    private fun Int.cardmarketUrl(): String = "https://www.cardmarket.com/de/Pokemon/Products?idProduct=$this"

    /**
     * Always two decimals with a German comma, e.g. 3.456 becomes "3,46".
     */
    private fun Double.decimal(): String = String.format(Locale.GERMANY, "%.2f", this)

    /**
     * Every value is quoted and inner quotes are doubled, so Ab"c becomes "Ab""c". Callers append
     * the line break themselves.
     */
    private fun csvRow(vararg values: String): String = values.joinToString(";") { value ->
        "\"${value.replace("\"", "\"\"")}\""
    }

    /**
     * Pairs an exported id with its owned count and the catalog card, if one was found.
     */
    private data class ExportEntry(
        val id: String,
        val quantity: Int,
        val card: CardItem?,
    )
}

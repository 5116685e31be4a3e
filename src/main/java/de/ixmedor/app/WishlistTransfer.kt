/*
 * Exports the wished cards as a semicolon-separated CSV file in the app cache, then either copies
 * that file to a user-chosen document or shares it through a FileProvider chooser. createCsv must
 * run first, because save and shareCsv only move the File it returns. shareText sends the same
 * selection and order as plain text. read goes the other way: it parses an imported CSV and keeps
 * only IDs the caller already knows.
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

object WishlistTransfer {
    /**
     * The pattern stops at minutes, so two exports within the same minute get the same name and
     * the second overwrites the first.
     */
    private val timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm")

    fun suggestedFileName(): String =
        "card-case-wunschliste-${LocalDateTime.now().format(timestamp)}.csv"

    fun createCsv(context: Context, cards: List<CardItem>, wished: Map<String, Boolean>): File {
        // Only IDs mapped to true count; IDs missing from the map or mapped to false are left out.
        val rows = cards.filter { wished[it.id] == true }.sorted()
        val directory = File(context.cacheDir, "exports").apply { mkdirs() }
        val file = File(directory, suggestedFileName())
        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            // Byte order mark
            writer.append('\uFEFF')
            // The header labels are the ones read looks for, so an exported file can be imported
            // again.
            writer.appendLine(csvRow("Karten-ID", "Set", "Kartennummer", "Kartenname", "Wunschliste"))
            // The number column uses sourceReference, then printedNumber, then localId, and skips
            // blank values.
            rows.forEach { card ->
                writer.appendLine(
                    csvRow(
                        card.id,
                        card.setName,
                        card.sourceReference?.takeIf { it.isNotBlank() } ?: card.printedNumber?.takeIf { it.isNotBlank() } ?: card.localId,
                        card.name,
                        "ja",
                    ),
                )
            }
        }
        return file
    }

    fun read(context: Context, uri: Uri, knownCardIds: Set<String>): Set<String> {
        // A null stream from the resolver becomes an IllegalStateException with a user-facing
        // message.
        val content = context.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            ?: throw IllegalStateException("Die Wunschlisten-Datei konnte nicht geöffnet werden.")
        // The BOM written by createCsv is removed first, so it does not end up in the first header
        // name.
        val lines = content.removePrefix("\uFEFF").lineSequence().filter { it.isNotBlank() }.toList()
        if (lines.isEmpty()) throw IllegalArgumentException("Die Wunschlisten-Datei ist leer.")
        // The delimiter is decided from the header line alone, so a header containing any ';'
        // makes ';' the delimiter for every row.
        val delimiter = if (lines.first().contains(';')) ';' else ','
        val header = parseRow(lines.first(), delimiter).map { it.trim().lowercase() }
        // Headers are trimmed and lowercased, so "Karten-ID" matches "karten-id".
        val idIndex = header.indexOfFirst { it == "karten-id" || it == "karten id" || it == "id" }
        val wishlistIndex = header.indexOf("wunschliste")
        if (idIndex < 0 || wishlistIndex < 0) {
            throw IllegalArgumentException("Das ist keine Card-Case-Wunschlistendatei. Bitte wähle einen Wunschlisten-Export.")
        }
        // The wishlist column only has to exist; each row's value there is not read. Rows too
        // short for idIndex, and IDs not in knownCardIds, yield null and are dropped.
        return lines.drop(1).mapNotNull { line ->
            val fields = parseRow(line, delimiter)
            fields.getOrNull(idIndex)?.trim()?.takeIf { it in knownCardIds }
        }.toSet()
    }

    fun save(context: Context, file: File, destination: Uri) {
        // Mode "wt" truncates the destination, so a longer earlier file leaves no trailing bytes.
        context.contentResolver.openOutputStream(destination, "wt")?.use { output ->
            file.inputStream().use { input -> input.copyTo(output) }
        } ?: error("Die ausgewählte Datei konnte nicht geöffnet werden.")
    }

    fun shareCsv(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Card Case Wunschliste")
            // ClipData, together with the grant flag, carries the URI so the receiving app can
            // read the cached file.
            clipData = ClipData.newUri(context.contentResolver, file.name, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Wunschliste als CSV teilen"))
    }

    fun shareText(context: Context, cards: List<CardItem>, wished: Map<String, Boolean>) {
        val rows = cards.filter { wished[it.id] == true }.sorted()
        val text = buildString {
            appendLine("Card Case – Wunschliste")
            // The count covers only the filtered rows.
            appendLine("${rows.size} Karten")
            appendLine()
            rows.forEach { card ->
                appendLine("${card.setName} · ${card.sourceReference?.takeIf { it.isNotBlank() } ?: card.printedNumber?.takeIf { it.isNotBlank() } ?: card.localId} – ${card.name}")
            }
        }.trimEnd()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Card Case Wunschliste")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(intent, "Wunschliste teilen"))
    }

    /**
     * Cards sort by set name, then by CatalogRepository.numberPart of localId, then by the raw
     * localId, then by name.
     */
    private fun List<CardItem>.sorted(): List<CardItem> =
        sortedWith(
            compareBy<CardItem> { it.setName }
                .thenBy { CatalogRepository.numberPart(it.localId) }
                .thenBy { it.localId }
                .thenBy { it.name },
        )

    /**
     * Every field is quoted and inner quotes are doubled, so a"b becomes "a""b".
     */
    private fun csvRow(vararg values: String): String =
        values.joinToString(";") { value -> "\"${value.replace("\"", "\"\"")}\"" }

    // Splits one CSV line, honouring quoted fields and doubled quotes.
    private fun parseRow(line: String, delimiter: Char): List<String> {
        val values = mutableListOf<String>()
        val current = StringBuilder()
        var quoted = false
        var index = 0
        while (index < line.length) {
            val char = line[index]
            when {
                // Inside quotes, a doubled quote yields one literal quote and skips the second:
                // "a""b" parses to a"b.
                char == '"' && quoted && index + 1 < line.length && line[index + 1] == '"' -> {
                    current.append('"')
                    index++
                }
                char == '"' -> quoted = !quoted
                char == delimiter && !quoted -> {
                    values += current.toString()
                    current.clear()
                }
                else -> current.append(char)
            }
            index++
        }
        // The last field is added after the loop, so a trailing delimiter adds an empty final
        // field.
        values += current.toString()
        return values
    }
}

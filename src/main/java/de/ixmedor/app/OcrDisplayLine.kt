package de.ixmedor.app

/**
 * One recognised line as it is shown and matched: runs of whitespace become one space, and the
 * ends are trimmed.
 */
internal fun ocrDisplayLine(line: String): String = line.replace(SCANNER_WHITESPACE, " ").trim()

package de.ixmedor.app

/**
 * One set of a TCGdex set list. cardCount is the larger of total and official count;
 * officialCardCount is null when the list gives none.
 */
internal data class SetMeta(
    val name: String,
    val logo: String?,
    val symbol: String?,
    val releaseDate: String?,
    val cardCount: Int,
    val officialCardCount: Int?
)

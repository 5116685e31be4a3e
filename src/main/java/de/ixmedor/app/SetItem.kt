package de.ixmedor.app

/**
 * A set as listed on the sets screen. visibleCardCount is the number of cards the app shows for
 * it; logoUrls holds every logo candidate, logoUrl the first of them.
 */
data class SetItem(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val releaseDate: String?,
    val visibleCardCount: Int,
    val logoUrls: List<String> = listOfNotNull(logoUrl)
)

package de.ixmedor.app

/** A card set created by the user. */
data class CustomCardSet(
    val id: String,
    val name: String,
    val code: String,
    val cardIds: List<String>,
    val createdAt: Long,
)

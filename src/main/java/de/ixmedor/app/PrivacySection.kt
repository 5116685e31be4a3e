package de.ixmedor.app

private data class PrivacySection(
    val heading: String,
    val body: String
)

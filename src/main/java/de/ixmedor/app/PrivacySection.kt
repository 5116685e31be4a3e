/*
 * Holds one heading with its body text as a single section.
 */
package de.ixmedor.app

internal data class PrivacySection(
    val heading: String,
    val body: String
)

/*
 * Defines card condition grades, declared from best (Gem Mint) to worst (Poor). Each grade pairs a
 * two-letter code with an English label and a German description.
 */
package de.ixmedor.app

enum class CardCondition(
    val code: String,
    val label: String,
    val description: String,
) {
    GEM_MINT("GM", "Gem Mint", "Makellos: perfekte Oberfläche, Ecken und Kanten"),
    MINT("MT", "Mint", "Wie frisch aus dem Booster, ohne sichtbare Spuren"),
    NEAR_MINT("NM", "Near Mint", "Fast neu, höchstens minimale Spuren"),
    EXCELLENT("EX", "Excellent", "Leichte Abnutzung oder etwas Whitening"),
    GOOD("GD", "Good", "Sichtbare Spielspuren, ohne schwere Knicke"),
    LIGHT_PLAYED("LP", "Light Played", "Kratzer oder abgenutzte Kanten"),
    PLAYED("PL", "Played", "Starke Spielspuren und deutliche Mängel"),
    HEAVILY_PLAYED("HP", "Heavily Played", "Knicke oder starke Kratzer und Kantenschäden"),
    POOR("PR", "Poor", "Extrem beschädigt, etwa eingerissen oder bemalt");

    internal companion object {
        /**
         * The code is matched case-insensitively, so "nm" yields NEAR_MINT. An unrecognized code
         * returns null instead of throwing.
         */
        fun fromCode(code: String): CardCondition? =
            entries.firstOrNull { it.code.equals(code, ignoreCase = true) }
    }
}

/*
 * Card finishes with a code and a label; fromCode matches codes ignoring case and returns null
 * when nothing matches.
 */
package de.ixmedor.app

enum class CardFinish(
    val code: String,
    val label: String
) {
    NORMAL("N", "Normal"),
    REVERSE("R", "Reverse Holo"),
    HOLO("H", "Holo");

    companion object {
        fun fromCode(code: String): CardFinish? =
            entries.find { it.code.equals(code, ignoreCase = true) }
    }
}

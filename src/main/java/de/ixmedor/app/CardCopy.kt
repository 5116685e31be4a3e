/*
 * Describes one copy of a card by optional condition and finish, and renders that as long or short
 * display text.
 */
package de.ixmedor.app

data class CardCopy(
    val condition: CardCondition? = null,
    val finish: CardFinish? = null
) {
    fun isUnspecified(): Boolean = condition == null && finish == null

    /**
     * When both parts are null the join is empty, so ifBlank substitutes the placeholder.
     */
    fun label(): String =
        listOfNotNull(
            condition?.let { "${it.label} (${it.code})" },
            finish?.label
        ).joinToString(" · ").ifBlank { "Ohne Angabe" }

    fun shortLabel(): String =
        listOfNotNull(
            condition?.code,
            finish?.label
        ).joinToString(" · ").ifBlank { "ohne Angabe" }
}

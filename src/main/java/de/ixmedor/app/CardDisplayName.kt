package de.ixmedor.app

/**
 * The card's name, with its variant in brackets when the catalog gives one, so printings of one
 * card can be told apart.
 */
internal fun cardDisplayName(card: CardItem): String =
    card.variantLabel?.takeIf(String::isNotBlank)?.let { variant -> "${card.name} ($variant)" } ?: card.name

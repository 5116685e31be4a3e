package de.ixmedor.app

/**
 * Property reference to CardItem.imageUrl, usable as a (CardItem) -> String-typed function.
 */
private val prefetchImageUrl = CardItem::imageUrl

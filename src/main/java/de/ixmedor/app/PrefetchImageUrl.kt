/*
 * Exposes the CardItem imageUrl property reference as a function value.
 */
package de.ixmedor.app

internal val prefetchImageUrl = CardItem::imageUrl

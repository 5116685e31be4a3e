package de.ixmedor.app

/**
 * The wishlist tile's heart button, bound to its card.
 */
internal typealias WishlistWishAction = WishlistScreenWishCard

package de.ixmedor.app

/**
 * The wishlist tile's open click, bound to its card.
 */
internal typealias WishlistOpenAction = WishlistScreenOpenCard

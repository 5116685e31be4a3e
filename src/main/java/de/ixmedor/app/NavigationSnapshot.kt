/*
 * Holds the selected tab index, an optional set id and a search query as one value.
 */
package de.ixmedor.app

internal data class NavigationSnapshot(
    val tab: Int,
    val setId: String?,
    val query: String,
)

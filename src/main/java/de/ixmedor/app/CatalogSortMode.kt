/*
 * Sort choices for the catalog, each with its German display label.
 */
package de.ixmedor.app

internal enum class CatalogSortMode(val label: String) {
    SET_ORDER("Set-Reihenfolge"),
    PRICE_DESC("Teuerste zuerst")
}

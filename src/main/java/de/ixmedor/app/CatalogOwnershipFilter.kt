/*
 * Lists three ownership filter choices, each carrying a German display label string.
 */
package de.ixmedor.app

enum class CatalogOwnershipFilter(val label: String) {
    ALL("Alle Karten"),
    OWNED("In Sammlung"),
    MISSING("Fehlende Karten"),
}

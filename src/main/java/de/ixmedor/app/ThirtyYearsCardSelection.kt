package de.ixmedor.app

/**
 * Cards of the classic 30-years collection that are not on the fixed ClassicCollection list.
 * They are left out of the catalog, and wishes for them are not counted.
 */
object ThirtyYearsCardSelection {
    fun isExcluded(card: CardItem): Boolean = isExcludedId(card.id)

    /**
     * Ids of other sets are never excluded; only ids of the classic set without a place in
     * ClassicCollection are.
     */
    fun isExcludedId(id: String): Boolean =
        id.startsWith("${ClassicCollection.SET_ID}-") && ClassicCollection.orderOf(id) == null
}

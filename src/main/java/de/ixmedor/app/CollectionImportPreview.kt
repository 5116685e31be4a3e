/*
 * Bundles the data a collection import read (card quantities and copies, wishlist ids, custom sets
 * and portfolio history), each with a flag for whether that section was present, plus counts of
 * imported, skipped, duplicate and unknown rows.
 */
package de.ixmedor.app

data class CollectionImportPreview(
    val quantities: Map<String, Int>,
    val copies: Map<String, Map<CardCopy, Int>>,
    val includesConditionBackup: Boolean,
    val wishedCardIds: Set<String>,
    val includesWishlistBackup: Boolean,
    val customSets: List<CustomCardSet>,
    val includesCustomSetBackup: Boolean,
    val portfolioHistory: List<PortfolioSnapshot>,
    val includesPortfolioHistoryBackup: Boolean,
    val importedRows: Int,
    val totalQuantity: Int,
    val unknownIds: List<String>,
    val skippedRows: Int,
    val duplicateRows: Int
) {
    /**
     * True if any of quantities, wishlist ids, custom sets or portfolio history has an entry. The
     * flags, counts and copies map are not checked, so copies alone report nothing to import.
     */
    val hasImportableData: Boolean
        get() = quantities.isNotEmpty() || wishedCardIds.isNotEmpty() ||
            customSets.isNotEmpty() || portfolioHistory.isNotEmpty()
}

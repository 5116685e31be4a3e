/*
 * Parses a search string once and tests cards against it. Each COLLECTOR_FRACTION match must fit
 * the card's number or set reference and one of its denominators. The remainder then has to match
 * as a whole, as the card id, or token by token in the indexed search text.
 */
package de.ixmedor.app

class CatalogSearchQuery(rawQuery: String) {
    private val fractions = COLLECTOR_FRACTION.findAll(rawQuery).map { match ->
        val printed = searchKey(match.groupValues[1])
        val total = normalizeCollectorNumber(searchKey(match.groupValues[2]))
        printed to total
    }.toList()
    /**
     * Fractions are replaced with a space so that the neighbouring words stay separate.
     */
    private val remainingQuery = COLLECTOR_FRACTION.replace(rawQuery, " ")
    private val compactQuery = searchKey(remainingQuery)
    private val tokens = remainingQuery.split(QUERY_SEPARATOR)
        .map { token -> searchKey(token) }
        .filter { token -> token.isNotBlank() }

    fun matches(card: CardItem): Boolean {
        val printedNumberKeys = collectorNumberKeys(card.printedNumber.orEmpty().substringBefore('/'))
        val setReferenceKeys = (card.setAliases + card.setId)
            .map { reference -> searchKey(reference) }
            .filter { reference -> reference.isNotBlank() }
        if (fractions.isNotEmpty()) {
            val denominators = card.denominatorKeys()
            val fractionMatches = fractions.all { (printed, total) ->
                matchesCardReference(printed, printedNumberKeys, setReferenceKeys) && total in denominators
            }
            if (!fractionMatches) return false
        }
        if (compactQuery.isBlank()) return true
        if (matchesCardReference(compactQuery, printedNumberKeys, setReferenceKeys)) {
            return true
        }
        if (searchKey(card.id) == compactQuery) return true

        // Indexes the card on the fly when its stored searchText is blank.
        val indexed = card.searchText.ifBlank { card.indexedForSearch().searchText }.split(' ')
        if (compactQuery in indexed) return true
        return tokens.all { token ->
            if (matchesCardReference(token, printedNumberKeys, setReferenceKeys)) {
                true
            } else if (token.any { character -> !character.isDigit() }) {
                indexed.any { word -> token in word }
            } else {
                indexed.any { word -> word == token }
            }
        }
    }
}

package de.ixmedor.app

import android.net.Uri

/**
 * Opens Cardmarket from the catalogue identity of a card: the product page when
 * the product id is known, otherwise a search.
 */
object CardmarketCardSearch {
  /**
   * Product ids of 0 or below count as unknown. The search prefers sourceReference, then set alias
   * or setId plus number, and finally the name.
   */
  fun uri(card: CardItem): Uri =
    card.cardmarketProductId?.takeIf { it > 0 }?.let { productId ->
      Uri.parse("https://www.cardmarket.com/de/Pokemon/Products?idProduct=$productId")
    } ?: Uri.Builder()
      .scheme("https")
      .authority("www.cardmarket.com")
      .appendPath("de")
      .appendPath("Pokemon")
      .appendPath("Products")
      .appendPath("Search")
      .appendQueryParameter(
        "searchString",
        card.sourceReference?.trim()?.takeIf(String::isNotBlank)
          ?: (card.printedNumber?.takeIf(String::isNotBlank) ?: card.localId.takeIf(String::isNotBlank))
            ?.let { number ->
              "${card.setAliases.firstOrNull()?.takeIf(String::isNotBlank) ?: card.setId} $number"
            }
          ?: card.name,
      )
      .build()
}

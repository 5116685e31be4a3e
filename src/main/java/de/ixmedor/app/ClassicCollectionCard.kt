/*
 * Describes one catalogue card and derives its lookup id and image address from its stored fields.
 */
package de.ixmedor.app

data class ClassicCollectionCard(
    val tcgdexLocalId: String,
    val printedNumber: String,
    val englishName: String,
    val imageSlug: String
) {
    val tcgdexCardId: String
        get() = "" + tcgdexLocalId

    val imageUrl: String
        get() = "https://doujkbm8mih0s.cloudfront.net/static/images/alt/large/me55c/$imageSlug.jpg"
}

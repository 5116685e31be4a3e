/*
 * Builds card image URLs from a set id and a local id using hard-coded set and number rules, and
 * returns null when no rule applies. lowResolutionUrl is the general entry point. It checks
 * special cases in order and hands the mep and P-A cases to the two specific builders. Any other
 * set goes through four lookup objects in turn, and the first non-null result wins.
 */
package de.ixmedor.app

object CardImageFallbacks {
    private const val POKEZENTRUM_IMAGES = "https://pokezentrum.de/wp-content/uploads/"

    fun pocketPromoUrl(setId: String, localId: String): String? {
        if (!setId.equals("P-A", ignoreCase = true)) return null
        // Non-numeric ids or numbers outside 74..117 give null; "80" parses to 80 and is padded to
        // "080".
        val promoNumber = localId.toIntOrNull()?.takeIf { it in 74..117 } ?: return null
        val code = promoNumber.toString().padStart(3, '0')
        return "https://game.pokemontcgpocket.app/en/tcgp/P-A/$code/high.webp"
    }

    fun preferredMepUrl(setId: String, localId: String, highResolution: Boolean = false): String? {
        if (!setId.equals("mep", ignoreCase = true)) return null
        // Museum is checked before number parsing because it is not numeric; highResolution
        // selects the full file instead of the sized one.
        if (localId.equals("Museum", ignoreCase = true)) {
            val extension = if (highResolution) ".jpg" else "-431x600.jpg"
            return "${POKEZENTRUM_IMAGES}Pikachu-at-the-Museum-M-P-XXL-Oversize-Promo-Pokemon-Karte-2026$extension"
        }
        // Only 71..88 are served; 78 and 79 get dedicated files, while others such as 80 use an
        // unpadded numbered image.
        val number = localId.toIntOrNull()?.takeIf { it in 71..88 } ?: return null
        if (highResolution) {
            return when (number) {
                78 -> "${POKEZENTRUM_IMAGES}Toxel-MEP-078-Wachsendes-Chaos-Black-Star-Promo-Pokemon-Karte-Englisch.jpg"
                79 -> "${POKEZENTRUM_IMAGES}Glutexo-MEP-079-Wachsendes-Chaos-Black-Star-Promo-Pokemon-Karte-Deutsch.jpg"
                else -> "https://assets.pokemon.com/static-assets/content-assets/cms2-de-de/img/cards/web/MEP/MEP_DE_$number.png"
            }
        }

        return when (number) {
            78 -> "${POKEZENTRUM_IMAGES}Toxel-MEP-078-Wachsendes-Chaos-Black-Star-Promo-Pokemon-Karte-Englisch-430x600.jpg"
            79 -> "${POKEZENTRUM_IMAGES}Glutexo-MEP-079-Wachsendes-Chaos-Black-Star-Promo-Pokemon-Karte-Deutsch-430x600.jpg"
            else -> "https://assets.pokemon.com/static-assets/content-assets/cms2-de-de/img/cards/web/MEP/MEP_DE_$number.png"
        }
    }

    fun lowResolutionUrl(setId: String, localId: String): String? {
        val number = localId.toIntOrNull()
        // Branches are tested top to bottom, so the mep 1..70 branch must come before the general
        // mep branch. A chosen branch that yields null returns null and does not fall through to
        // the lookup chain.
        return when {
            setId.equals("30th", ignoreCase = true) && localId.equals("R", ignoreCase = true) ->
                "https://billsarchive.com/assets/articles/rgb-mew-red.webp"
            setId.equals("30th", ignoreCase = true) && localId.equals("G", ignoreCase = true) ->
                "https://billsarchive.com/assets/articles/rgb-mew-green.webp"
            setId.equals("30th", ignoreCase = true) && localId.equals("B", ignoreCase = true) ->
                "https://billsarchive.com/assets/articles/rgb-mew-blue.webp"
            setId.equals("mep", ignoreCase = true) && number != null && number in 1..70 ->
                "https://assets.tcgdex.net/de/me/mep/${number.toString().padStart(3, '0')}/low.webp"
            // Remaining mep ids go to preferredMepUrl at low resolution; anything outside Museum
            // and 71..88 ends as null.
            setId.equals("mep", ignoreCase = true) ->
                preferredMepUrl(setId, localId)
            setId.equals("B1a", ignoreCase = true) && number == 88 ->
                "https://game.pokemontcgpocket.app/en/tcgp/B1a/088/high.webp"
            // P-A numbers outside 74..117 skip this branch and can reach the lookup chain.
            setId.equals("P-A", ignoreCase = true) && number != null && number in 74..117 ->
                pocketPromoUrl(setId, localId)
            // The parsed number is inserted unpadded, so "007" becomes 7.
            setId.equals("b2a", ignoreCase = true) && number != null && number in 1..131 ->
                "https://cdn.jsdelivr.net/gh/sample-collector/pokemon-tcg-exchange@main/public/images/cards-by-set/B2a/$number.webp"
            // localId is inserted exactly as given, without parsing.
            setId.equals("smp", ignoreCase = true) ->
                "https://images.pokemontcg.io/smp/$localId.png"
            setId.equals("swshp", ignoreCase = true) ->
                "https://images.pokemontcg.io/swshp/$localId.png"
            // Without a numeric localId this set falls to the lookup chain.
            setId.equals("2021swsh", ignoreCase = true) && number != null ->
                "https://images.pokemontcg.io/mcd21/$number.png"
            setId.equals("bog", ignoreCase = true) && number != null ->
                "https://images.pokemontcg.io/bp/$number.png"
            setId.equals("swsh12.5gg", ignoreCase = true) ->
                "https://images.pokemontcg.io/swsh12pt5gg/$localId.png"
            setId.equals("cel25cc", ignoreCase = true) && localId.equals("CC003", ignoreCase = true) ->
                "https://images.pokemontcg.io/cel25c/15_A.png"
            else ->
                PokezentrumCardImages.imageUrl(setId, localId)
                    ?: BulbagardenCardImages.imageUrl(setId, localId)
                    ?: PokemonCardIoImages.imageUrl(setId, localId)
                    ?: PokemonTcgCardImages.imageUrl(setId, localId)
        }
    }
}

/*
 * Turns catalog JSON into CardCatalogAttributes, merges those into CardItem copies, and builds the
 * variant and rarity labels for a card. parse accepts two shapes: a "variants" object of boolean
 * flags, and an array of detail objects taken from "variants_detailed" or from "variants" when
 * that is an array. Both shapes feed the same insertion-ordered sets. rarityLabel is shared by
 * parse, apply and the cache loader, so a rarity is normalized the same way wherever it enters.
 */
package de.ixmedor.app

import java.util.Locale
import org.json.JSONObject

internal object CardCatalogAttributeRules {
    fun parse(json: JSONObject): CardCatalogAttributes {
        val finishes = linkedSetOf<CardFinish>()
        val extraVariants = linkedSetOf<String>()
        // optJSONObject returns null when "variants" is an array. Each flag counts only if it is
        // Boolean true, so a string "true" is ignored.
        json.optJSONObject("variants")?.let { variants ->
            if (variants.opt("normal") == true) finishes += CardFinish.NORMAL
            if (variants.opt("reverse") == true) finishes += CardFinish.REVERSE
            if (variants.opt("holo") == true) finishes += CardFinish.HOLO
            if (variants.opt("firstEdition") == true) extraVariants += "1. Edition"
            if (variants.opt("preRelease") == true) extraVariants += "Prerelease"
            if (variants.opt("wPromo") == true) extraVariants += "W-Stempel"
            if (variants.opt("jumbo") == true) extraVariants += "Jumbo"
        }

        val details = json.optJSONArray("variants_detailed") ?: json.optJSONArray("variants")
        for (index in 0 until (details?.length() ?: 0)) {
            val detail = details?.optJSONObject(index) ?: continue
            // Types are lowercased and dashes and underscores become spaces, so "Reverse_Holo"
            // becomes "reverse holo" and maps to REVERSE. Unlisted types add nothing.
            when (
                detail.optString("type")
                    .lowercase(Locale.ROOT)
                    .replace('-', ' ')
                    .replace('_', ' ')
            ) {
                "normal", "non holofoil", "non holo" -> finishes += CardFinish.NORMAL
                "holofoil", "holo" -> finishes += CardFinish.HOLO
                "reverse holo", "reverse holofoil", "reverse" -> finishes += CardFinish.REVERSE
            }
            if (detail.optString("size").equals("jumbo", ignoreCase = true)) {
                extraVariants += "Jumbo"
            }
            val stamps = detail.optJSONArray("stamp")
            for (stampIndex in 0 until (stamps?.length() ?: 0)) {
                // Stamps are only lowercased, with dashes kept, so "W-Promo" matches "w-promo".
                when (stamps?.optString(stampIndex)?.lowercase(Locale.ROOT)) {
                    "w-promo", "w" -> extraVariants += "W-Stempel"
                    "pre-release", "prerelease" -> extraVariants += "Prerelease"
                    "1. edition", "1. auflage", "first-edition", "1st-edition" ->
                        extraVariants += "1. Edition"
                }
            }
        }

        // An empty finish set becomes null, meaning unknown, which lets apply fall back to the
        // card's own finishes.
        return CardCatalogAttributes(
            rarity = rarityLabel(json.opt("rarity") as? String),
            finishes = finishes.takeIf { it.isNotEmpty() },
            additionalVariants = extraVariants.toList(),
        )
    }

    /**
     * Catalog values win and the card's values are the fallback. Variants list catalog entries
     * first, then the card's, without duplicates. The copy is marked checked, so record will store
     * it.
     */
    fun apply(
        card: CardItem,
        attributes: CardCatalogAttributes,
    ): CardItem =
        card.copy(
            rarity = attributes.rarity ?: rarityLabel(card.rarity),
            availableFinishes = attributes.finishes
                ?: card.availableFinishes?.takeIf { it.isNotEmpty() },
            additionalVariants = (attributes.additionalVariants + card.additionalVariants).distinct(),
            attributesChecked = true,
        )

    /**
     * Only the part before the first '/' is looked up, so a variantCode "X/Y" checks just "X".
     */
    fun fixedFinish(card: CardItem): CardFinish? =
        card.variantCode?.split('/')?.firstOrNull()?.let { CardFinish.fromCode(it) }

    /**
     * Finishes follow CardFinish declaration order, then the extra variants, and an empty result
     * shows "unbekannt".
     */
    fun variantsLabel(card: CardItem): String {
        fixedFinish(card)?.let { return "Variante: ${it.label}" }
        val cardFinishes = card.availableFinishes.orEmpty()
        val values = CardFinish.entries
            .filter { it in cardFinishes }
            .map { it.label } + card.additionalVariants
        return "Varianten: ${values.distinct().joinToString(" · ").ifBlank { "unbekannt" }}"
    }

    /**
     * Trimmed placeholder words map to null, whatever their case. Known German and English names
     * map to English, so " Selten " gives "Rare", and anything else is returned trimmed.
     */
    fun rarityLabel(raw: String?): String? {
        val rarity = raw?.trim()?.takeIf {
            it.isNotEmpty() && it.lowercase(Locale.ROOT) !in setOf(
                "null", "none", "unknown", "unbekannt", "keine",
            )
        } ?: return null
        return when (rarity.lowercase(Locale.ROOT)) {
            "häufig", "haufig", "common" -> "Common"
            "ungewöhnlich", "ungewohnlich", "uncommon" -> "Uncommon"
            "selten", "rare" -> "Rare"
            else -> rarity
        }
    }
}

/*
 * Maps a set id and card number to an image URL on an external image host. Only four set ids are
 * supported, and any other set id or an out-of-range number gives null.
 */
package de.ixmedor.app

object PokemonCardIoImages {
    fun imageUrl(setId: String, localId: String): String? {
        // The set id is matched case-insensitively, and the else branch returns null from the
        // whole function.
        val provider = when (setId.lowercase()) {
            "hgssp" -> "hsp"
            "2018sm" -> "mcd18"
            "2023sv" -> "mcd23"
            "2024sv" -> "mcd24"
            else -> return null
        }
        val cardId = if (provider == "hsp") {
            // For example, "hgss20" is uppercased and stripped of its prefix to give 20, which is
            // accepted, while 18 and anything outside 17–25 return null.
            val number = localId.uppercase().removePrefix("HGSS").toIntOrNull()?.takeIf { it in 17..25 && it != 18 }
                ?: return null
            "HGSS$number"
        } else {
            // Set id "2018sm" allows 1–12 and the other two allow 1–15. An input of "07" parses to
            // 7 and is written back without the leading zero.
            val max = if (provider == "mcd18") 12 else 15
            val number = localId.toIntOrNull()?.takeIf { it in 1..max } ?: return null
            number.toString()
        }
        return "https://images.pokemoncard.io/images/$provider/$provider-$cardId.png"
    }
}

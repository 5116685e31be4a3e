/*
 * Maps a card's set id and local card number to an image URL taken from a fixed, in-memory table,
 * and returns null when there is no entry. The only public entry point, imageUrl, turns its two
 * inputs into one lookup key: the set id in lower case, a hyphen, then the card number parsed as
 * an integer. The key is looked up in the private urls map, which is built once when the object is
 * first used and never changes afterwards. No network access or image loading happens here;
 * callers get a URL string or null and decide what to do with it.
 */
package de.ixmedor.app

/**
 * Because this is a Kotlin object, there is a single shared instance. Its map is created once in
 * the property initializer, and every call reads that same read-only map, so lookups keep no state
 * between calls.
 */
object PokezentrumCardImages {

    /**
     * Returns the URL for a set id and card number, or null when the number does not parse or the
     * built key has no entry. Example: setId "SM7.5" and localId "011" give the key "sm7.5-11",
     * which is in the table. setId "svp" with localId "193" gives "svp-193", which is not a key,
     * so the result is null. The set id is only lowercased and never trimmed, so one with stray
     * spaces or a different spelling never matches.
     */
    fun imageUrl(setId: String, localId: String): String? {
        // The number is parsed to an Int rather than used as text, so leading zeros drop out:
        // "007" and "7" both become 7 and build the same key. Text that is not an integer gives
        // null here, for example "", " 5", "5a" or "TG01", and so does a value outside the Int
        // range. A sign is read as part of the number, so "-1" becomes -1. That builds a key such
        // as "sm7.5--1", which is not in the table, so the lookup gives null.
        val n = localId.toIntOrNull()
        // The when expression has only two branches. An unparseable number short-circuits to null,
        // and any parsed number goes on to the map lookup, which itself gives null for a missing
        // key.
        return when (n) {
            // The lookup is skipped when the number does not parse, so the map is never asked for
            // a key made from raw text.
            null -> null
            else -> urls["${setId.lowercase()}-$n"]
        }
    }

    /**
     * The lookup table has keys of the form "<lowercase set id>-<number without leading zeros>",
     * matching the key that imageUrl builds, so any new entry must use that exact form or it can
     * never be found. The numbers are not contiguous, and any number left out simply yields null.
     * mapOf builds a read-only map in which a repeated key would keep only its last value, so each
     * set and number pair should appear once. This is a property of an object, so the map is
     * created when the object is first initialized and not rebuilt on each call.
     */
    private val urls = mapOf(
    "sm7.5-1" to "https://pokezentrum.de/wp-content/uploads/Glumanda-1-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-2" to "https://pokezentrum.de/wp-content/uploads/Glutexo-2-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-4" to "https://pokezentrum.de/wp-content/uploads/Flemmli-4-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-5" to "https://pokezentrum.de/wp-content/uploads/Jungglut-5-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-6" to "https://pokezentrum.de/wp-content/uploads/Lohgock-6-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-8" to "https://pokezentrum.de/wp-content/uploads/Flampion-8-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-9" to "https://pokezentrum.de/wp-content/uploads/Flampivian-9-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-10" to "https://pokezentrum.de/wp-content/uploads/Furnifrass-10-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-11" to "https://pokezentrum.de/wp-content/uploads/Reshiram-GX-11-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-12" to "https://pokezentrum.de/wp-content/uploads/Flamiau-12-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-13" to "https://pokezentrum.de/wp-content/uploads/Molunk-13-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-14" to "https://pokezentrum.de/wp-content/uploads/Amfira-14-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-15" to "https://pokezentrum.de/wp-content/uploads/Seeper-15-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-16" to "https://pokezentrum.de/wp-content/uploads/Seeper-16-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-17" to "https://pokezentrum.de/wp-content/uploads/Seemon-17-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-18" to "https://pokezentrum.de/wp-content/uploads/Seedraking-GX-18-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-19" to "https://pokezentrum.de/wp-content/uploads/Karpador-19-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-20" to "https://pokezentrum.de/wp-content/uploads/Garados-20-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-21" to "https://pokezentrum.de/wp-content/uploads/Lapras-21-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-22" to "https://pokezentrum.de/wp-content/uploads/Karnimani-22-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-23" to "https://pokezentrum.de/wp-content/uploads/Tyracroc-23-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-24" to "https://pokezentrum.de/wp-content/uploads/Impergator-24-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-25" to "https://pokezentrum.de/wp-content/uploads/Felino-25-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-26" to "https://pokezentrum.de/wp-content/uploads/Morlord-26-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-27" to "https://pokezentrum.de/wp-content/uploads/Corasonn-27-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-28" to "https://pokezentrum.de/wp-content/uploads/Barschwa-28-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-29" to "https://pokezentrum.de/wp-content/uploads/Milotic-29-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-30" to "https://pokezentrum.de/wp-content/uploads/Phione-30-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-31" to "https://pokezentrum.de/wp-content/uploads/Lusardin-31-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-32" to "https://pokezentrum.de/wp-content/uploads/Knacklion-32-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-33" to "https://pokezentrum.de/wp-content/uploads/Trikephalo-33-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-35" to "https://pokezentrum.de/wp-content/uploads/Dratini-35-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-36" to "https://pokezentrum.de/wp-content/uploads/Dragonir-36-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-38" to "https://pokezentrum.de/wp-content/uploads/Vibrava-38-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-39" to "https://pokezentrum.de/wp-content/uploads/Libelldra-39-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-40" to "https://pokezentrum.de/wp-content/uploads/Altaria-40-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-41" to "https://pokezentrum.de/wp-content/uploads/Altaria-GX-41-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-42" to "https://pokezentrum.de/wp-content/uploads/Kindwurm-42-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-43" to "https://pokezentrum.de/wp-content/uploads/Draschel-43-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-44" to "https://pokezentrum.de/wp-content/uploads/Brutalanda-GX-44-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-45" to "https://pokezentrum.de/wp-content/uploads/Shardrago-45-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-46" to "https://pokezentrum.de/wp-content/uploads/Zekrom-46-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-47" to "https://pokezentrum.de/wp-content/uploads/Kyurem-47-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-49" to "https://pokezentrum.de/wp-content/uploads/Zygarde-49-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-50" to "https://pokezentrum.de/wp-content/uploads/Turtonator-50-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-51" to "https://pokezentrum.de/wp-content/uploads/Sen-Long-51-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-52" to "https://pokezentrum.de/wp-content/uploads/Miniras-52-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-53" to "https://pokezentrum.de/wp-content/uploads/Mediras-53-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-54" to "https://pokezentrum.de/wp-content/uploads/Grandiras-54-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-55" to "https://pokezentrum.de/wp-content/uploads/Kangama-55-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-56" to "https://pokezentrum.de/wp-content/uploads/Wablu-56-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-57" to "https://pokezentrum.de/wp-content/uploads/Wablu-57-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-58" to "https://pokezentrum.de/wp-content/uploads/Pyros-letzter-Widerstand-58-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-59" to "https://pokezentrum.de/wp-content/uploads/Drachenkralle-59-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-62" to "https://pokezentrum.de/wp-content/uploads/Rettungsring-62-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-63" to "https://pokezentrum.de/wp-content/uploads/Wela-Vulkanpark-63-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-64" to "https://pokezentrum.de/wp-content/uploads/Amalia-64-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-65" to "https://pokezentrum.de/wp-content/uploads/Reshiram-GX-65-70-Majestaet-der-Drachen-Full-Art-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-66" to "https://pokezentrum.de/wp-content/uploads/Seedraking-GX-66-70-Majestaet-der-Drachen-Full-Art-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-67" to "https://pokezentrum.de/wp-content/uploads/Dragoran-GX-67-70-Majestaet-der-Drachen-Pokemon-Karte-Deutsch-430x600.jpg",
    "sm7.5-68" to "https://pokezentrum.de/wp-content/uploads/Altaria-GX-68-70-Majestaet-der-Drachen-Full-Art-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-69" to "https://pokezentrum.de/wp-content/uploads/Pyros-letzter-Widerstand-69-70-Majestaet-der-Drachen-Full-Art-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-70" to "https://pokezentrum.de/wp-content/uploads/Amalia-70-70-Majestaet-der-Drachen-Full-Art-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-71" to "https://pokezentrum.de/wp-content/uploads/Reshiram-GX-71-70-Majestaet-der-Drachen-Rainbow-Rare-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-72" to "https://pokezentrum.de/wp-content/uploads/Altaria-GX-72-70-Majestaet-der-Drachen-Rainbow-Rare-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-74" to "https://pokezentrum.de/wp-content/uploads/Weisses-Kyurem-GX-74-70-Majestaet-der-Drachen-Rainbow-Rare-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-75" to "https://pokezentrum.de/wp-content/uploads/Drachenkralle-75-70-Majestaet-der-Drachen-Gold-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-76" to "https://pokezentrum.de/wp-content/uploads/Feuerstein-76-70-Majestaet-der-Drachen-Gold-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "sm7.5-77" to "https://pokezentrum.de/wp-content/uploads/Rettungsring-77-70-Majestaet-der-Drachen-Gold-Pokemon-Karte-Deutsch-TCG-Sammelkartenspiel-431x600.jpg",
    "svp-190" to "https://pokezentrum.de/wp-content/uploads/Pikachu-SVP-DE-190-World-Championships-Weltmeisterschaften-2024-Promokarte-Pokemon-Karte-Deutsch-431x600.jpg",
    "svp-191" to "https://pokezentrum.de/wp-content/uploads/Felori-SVP-DE-191-Pokemon-Horizonte-Promo-Karte-TCG-Sammelkartenspiel-2024-431x600.jpg",
    "svp-192" to "https://pokezentrum.de/wp-content/uploads/Fuecoco-Krokel-SVP-192-Black-Star-Promo-Pokemon-Karte-Horzisons-The-Series-432x600.jpg",
    "svp-196" to "https://pokezentrum.de/wp-content/uploads/Glurak-ex-SVP-DE-196-Black-Star-Promo-Pokemon-Karte-Deutsch-2025-431x600.jpg",
    "svp-199" to "https://pokezentrum.de/wp-content/uploads/Zarude-SVP-199-Black-Star-Promo-Pokemon-Karte-Englisch-TCG-430x600.jpg",
    "svp-200" to "https://pokezentrum.de/wp-content/uploads/Eevee-Evoli-SVP-200-Black-Star-Promo-Pokemon-Karte-Englisch-TCG-430x600.jpg",
    "svp-201" to "https://pokezentrum.de/wp-content/uploads/Zebritz-SVP-201-Black-Star-Promo-Pokemon-Karte-Deutsch-TCG-1-431x600.jpg",
    "svp-202" to "https://pokezentrum.de/wp-content/uploads/Kangama-SVP-202-Black-Star-Promo-Pokemon-Karte-Deutsch-TCG-431x600.jpg",
    "svp-203" to "https://pokezentrum.de/wp-content/uploads/Team-Rockets-Woingenau-SVP-203-Black-Star-Promo-Pokemon-Karte-Deutsch-430x600.jpg",
    "svp-204" to "https://pokezentrum.de/wp-content/uploads/Cynthias-Knakrack-ex-SVP-DE-204-Black-Star-Promo-Pokemon-Karte-Full-Art-Deutsch-429x600.jpg",
    "svp-205" to "https://pokezentrum.de/wp-content/uploads/Team-Rockets-Mewtu-ex-SVP-205-Black-Star-Promo-Pokemon-Karte-Deutsch-TCG-430x600.jpg",
    "svp-208" to "https://pokezentrum.de/wp-content/uploads/Victini-SVP-DE-208-Black-Star-Promo-Pokemon-Karte-Schwarze-Blitze-Weisse-Flammen-430x600.jpg",
    "svp-209" to "https://pokezentrum.de/wp-content/uploads/Voltolos-SVP-DE-209-Black-Star-Promo-Pokemon-Karte-Deutsch-430x600.jpg",
    "svp-210" to "https://pokezentrum.de/wp-content/uploads/Boreos-SVP-DE-210-Black-Star-Promo-Pokemon-Karte-Deutsch-430x600.jpg",
    "svp-211" to "https://pokezentrum.de/wp-content/uploads/Gothitelle-Morbitesse-SVP-EN-211-Black-Star-Promo-Pokemon-Karte-Englisch-425x600.jpg",
    "svp-212" to "https://pokezentrum.de/wp-content/uploads/Reuniclus-Zytomega-SVP-EN-212-Black-Star-Promo-Pokemon-Karte-Englisch.jpg",
    "svp-213" to "https://pokezentrum.de/wp-content/uploads/Feraligatr-SVP-EN-213-Illustration-Contest-2024-Promo-Pokemon-Karte-Englisch-Top-2-Winner-424x600.jpg",
    "svp-214" to "https://pokezentrum.de/wp-content/uploads/Pikachu-SVP-EN-214-Illustration-Contest-2024-Promo-Pokemon-Karte-Englisch-Winner-1-428x600.jpg",
    "svp-215" to "https://pokezentrum.de/wp-content/uploads/Toxtricity-ex-SVP-EN-215-Illustration-Contest-2024-Promo-Pokemon-Karte-Englisch-Top-3-Winner-428x600.jpg",
    "svp-216" to "https://pokezentrum.de/wp-content/uploads/Team-Rockets-Mewtu-ex-SVP-216-Black-Star-Promo-Pokemon-Karte-Deutsch-430x600.jpg",
    "svp-217" to "https://pokezentrum.de/wp-content/uploads/Team-Rockets-Nidoking-ex-SVP-217-Black-Star-Promo-Pokemon-Karte-Deutsch-430x600.jpg",
    "svp-218" to "https://pokezentrum.de/wp-content/uploads/Team-Rockets-Nidoking-ex-SVP-218-Black-Star-Promo-Pokemon-Karte-Deutsch-430x600.jpg",
    "svp-219" to "https://pokezentrum.de/wp-content/uploads/Black-Belts-Training-SVP-219-Black-Promo-Pokemon-Englisch.jpg",
    "svp-220" to "https://pokezentrum.de/wp-content/uploads/Black-Belts-Training-SVP-220-Black-Promo-Pokemon-Englisch.jpg",
    "svp-221" to "https://pokezentrum.de/wp-content/uploads/Professors-Research-SVP-221-Black-Promo-Pokemon-Englisch.jpg",
    "svp-222" to "https://pokezentrum.de/wp-content/uploads/Professors-Research-SVP-222-Black-Promo-Pokemon-Englisch.jpg",
    "svp-223" to "https://pokezentrum.de/wp-content/uploads/Professors-Research-SVP-223-Black-Promo-Pokemon-Englisch.jpg",
    "svp-224" to "https://pokezentrum.de/wp-content/uploads/Paradise-Resort-SVP-224-World-Championship-Promo-Pokemon-Karte-2025-Deutsch-428x600.jpg",
    "svp-225" to "https://pokezentrum.de/wp-content/uploads/Pikachu-SVP-DE-225-Worlds-Celebrations-Promo-Pokemon-Karte-2025-Deutsch-429x600.jpg",
    )
}

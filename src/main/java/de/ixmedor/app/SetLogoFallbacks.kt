/*
 * Produces an ordered, duplicate-free list of image URLs to try when showing a set's logo or
 * symbol. The only public entry is candidates, which lowercases the set id and fills an
 * insertion-ordered set from the caller's declared URLs, three read-only lookup tables and
 * generated TCGdex asset paths. To generate those paths it needs a series id, which seriesFor
 * takes from an explicit table, then from a TCGdex URL among the declared ones, then from id
 * prefix rules. No mutable state is shared between calls; each call builds its own set, so calls
 * need no particular order.
 */
package de.ixmedor.app

/**
 * Builds ordered logo/symbol URL candidates for a set: the declared URLs first, then
 * set-specific reference symbols, then the generated TCGdex pattern where the series id
 * differs from the set id prefix (for example subsets that live under a parent set).
 */
object SetLogoFallbacks {
    /**
     * Keyed by lowercase set id, because candidates looks entries up with the lowercased id. It is
     * consulted twice per call: once for the set itself and once for its parent when the set is a
     * listed subset. Dotted ids such as "sm3.5" are plain string keys and get their series from
     * the prefix rules in seriesFor, not from this map.
     */
    private val referenceSymbols = mapOf(
        "base2" to "https://pokezentrum.de/wp-content/uploads/45px-Dschungel_Symbol.png",
        "base3" to "https://pokezentrum.de/wp-content/uploads/45px-Fossil_Symbol.png",
        "base4" to "https://pokezentrum.de/wp-content/uploads/45px-Base_Set_2_Symbol.png",
        "base5" to "https://pokezentrum.de/wp-content/uploads/45px-Team_Rocket_Symbol.png",
        "bw1" to "https://pokezentrum.de/wp-content/uploads/Schwarz__Weiss_Symbol.png",
        "bw2" to "https://pokezentrum.de/wp-content/uploads/Aufstreben_der_Maechtigen_Symbol.png",
        "bw3" to "https://pokezentrum.de/wp-content/uploads/Koenigliche_Siege_Symbol.png",
        "bw4" to "https://pokezentrum.de/wp-content/uploads/Kommende_Schicksale_Symbol.png",
        "bw5" to "https://pokezentrum.de/wp-content/uploads/Erforscher_der_Finsternis_Symbol.png",
        "bw6" to "https://pokezentrum.de/wp-content/uploads/Hoheit_der_Drachen_Symbol.png",
        "bw7" to "https://pokezentrum.de/wp-content/uploads/Ueberschrittene_Schwellen_Symbol.png",
        "bw8" to "https://pokezentrum.de/wp-content/uploads/Plasma-Sturm_Symbol.png",
        "bw9" to "https://pokezentrum.de/wp-content/uploads/Plasma-Frost_Symbol.png",
        "bw10" to "https://pokezentrum.de/wp-content/uploads/Plasma-Blaster_Symbol.png",
        "bw11" to "https://pokezentrum.de/wp-content/uploads/Legendaere_Schaetze_Symbol.png",
        "cel25" to "https://pokezentrum.de/wp-content/uploads/Celebrations_Symbol.png",
        "col1" to "https://pokezentrum.de/wp-content/uploads/Ruf_der_Legenden_Symbol.png",
        "dc1" to "https://pokezentrum.de/wp-content/uploads/Doppeltes_Dilemma_Symbol.png",
        "det1" to "https://pokezentrum.de/wp-content/uploads/Meisterdetektiv_Pikachu_Symbol.png",
        "dp1" to "https://pokezentrum.de/wp-content/uploads/Diamant__Perl_Symbol.png",
        "dp2" to "https://pokezentrum.de/wp-content/uploads/Geheimnisvolle_Schaetze_Symbol.png",
        "dp3" to "https://pokezentrum.de/wp-content/uploads/Raetselhafte_Wunder_Symbol.png",
        "dp4" to "https://pokezentrum.de/wp-content/uploads/Epische_Begegnungen_Symbol.png",
        "dp5" to "https://pokezentrum.de/wp-content/uploads/Majestaetischer_Morgen_Symbol.png",
        "dp6" to "https://pokezentrum.de/wp-content/uploads/Erwachte_Legenden_Symbol.png",
        "dp7" to "https://pokezentrum.de/wp-content/uploads/Sturmtief_Symbol.png",
        "dv1" to "https://pokezentrum.de/wp-content/uploads/Drachengruft_Symbol.png",
        "ecard1" to "https://pokezentrum.de/wp-content/uploads/45px-Expedition_Symbol.png",
        "ecard2" to "https://pokezentrum.de/wp-content/uploads/36px-Aquapolis_Symbol.png",
        "ecard3" to "https://pokezentrum.de/wp-content/uploads/45px-Skyridge_Symbol.png",
        "ex1" to "https://pokezentrum.de/wp-content/uploads/EX_Rubin__Saphir_Symbol.png",
        "ex2" to "https://pokezentrum.de/wp-content/uploads/EX_Sandsturm_Symbol.png",
        "ex3" to "https://pokezentrum.de/wp-content/uploads/EX_Drache_Symbol.png",
        "ex4" to "https://pokezentrum.de/wp-content/uploads/EX_Team_Magma_vs_Team_Aqua_Symbol.png",
        "ex5" to "https://pokezentrum.de/wp-content/uploads/EX_Hidden_Legends_Symbol.png",
        "ex6" to "https://pokezentrum.de/wp-content/uploads/EX_Feuerrot__Blattgruen_Symbol.png",
        "ex7" to "https://pokezentrum.de/wp-content/uploads/EX_Team_Rocket_Returns_Symbol.png",
        "ex8" to "https://pokezentrum.de/wp-content/uploads/EX_Deoxys_Symbol.png",
        "ex9" to "https://pokezentrum.de/wp-content/uploads/EX_Smaragd_Symbol.png",
        "ex10" to "https://pokezentrum.de/wp-content/uploads/EX_Verborgene_Maechte_Symbol.png",
        "ex11" to "https://pokezentrum.de/wp-content/uploads/EX_Delta_Species_Symbol.png",
        "ex12" to "https://pokezentrum.de/wp-content/uploads/EX_Legend_Maker_Symbol.png",
        "ex13" to "https://pokezentrum.de/wp-content/uploads/EX_Holon_Phantoms_Symbol.png",
        "ex14" to "https://pokezentrum.de/wp-content/uploads/EX_Crystal_Guardians_Symbol.png",
        "ex15" to "https://pokezentrum.de/wp-content/uploads/EX_Dragon_Frontiers_Symbol.png",
        "ex16" to "https://pokezentrum.de/wp-content/uploads/EX_Power_Keepers_Symbol.png",
        "g1" to "https://pokezentrum.de/wp-content/uploads/Generationen_Symbol.png",
        "gym1" to "https://pokezentrum.de/wp-content/uploads/53px-Gym_Heroes_Symbol.png",
        "gym2" to "https://pokezentrum.de/wp-content/uploads/53px-Gym_Challenge_Symbol.png",
        "hgss1" to "https://pokezentrum.de/wp-content/uploads/HeartGold__SoulSilver_Symbol.png",
        "hgss2" to "https://pokezentrum.de/wp-content/uploads/Entfesselt_Symbol.png",
        "hgss3" to "https://pokezentrum.de/wp-content/uploads/Unerschrocken_Symbol.png",
        "hgss4" to "https://pokezentrum.de/wp-content/uploads/Triumph_Symbol.png",
        "lc" to "https://pokezentrum.de/wp-content/uploads/25px-Legendary_Collection_Symbol.png",
        "neo1" to "https://pokezentrum.de/wp-content/uploads/45px-Neo_Genesis_Symbol.png",
        "neo2" to "https://pokezentrum.de/wp-content/uploads/45px-Neo_Entdeckung_Symbol.png",
        "neo3" to "https://pokezentrum.de/wp-content/uploads/45px-Neo_Revelation_Symbol.png",
        "neo4" to "https://pokezentrum.de/wp-content/uploads/45px-Neo_Destiny_Symbol.png",
        "pl1" to "https://pokezentrum.de/wp-content/uploads/Platin_Symbol.png",
        "pl2" to "https://pokezentrum.de/wp-content/uploads/Aufstieg_der_Rivalen_Symbol.png",
        "pl3" to "https://pokezentrum.de/wp-content/uploads/Ultimative_Sieger_Symbol.png",
        "pl4" to "https://pokezentrum.de/wp-content/uploads/Platin_–_Arceus_Symbol.png",
        "sm1" to "https://pokezentrum.de/wp-content/uploads/Sonne__Mond_Symbol.png",
        "sm2" to "https://pokezentrum.de/wp-content/uploads/Stunde_der_Waechter_Symbol.png",
        "sm3" to "https://pokezentrum.de/wp-content/uploads/Nacht_in_Flammen_Symbol.png",
        "sm3.5" to "https://pokezentrum.de/wp-content/uploads/Schimmernde_Legenden_Symbol.png",
        "sm4" to "https://pokezentrum.de/wp-content/uploads/Aufziehen_der_Sturmroete_Symbol.png",
        "sm5" to "https://pokezentrum.de/wp-content/uploads/Ultra-Prisma_Symbol.png",
        "sm6" to "https://pokezentrum.de/wp-content/uploads/Grauen_der_Lichtfinsternis_Symbol.png",
        "sm7" to "https://pokezentrum.de/wp-content/uploads/Sturm_am_Firmament_Symbol.png",
        "sm7.5" to "https://pokezentrum.de/wp-content/uploads/Majestaet_der_Drachen_Symbol.png",
        "sm8" to "https://pokezentrum.de/wp-content/uploads/Echo_des_Donners_Symbol.png",
        "sm9" to "https://pokezentrum.de/wp-content/uploads/Teams_sind_Trumpf_Symbol.png",
        "sm10" to "https://pokezentrum.de/wp-content/uploads/Kraefte_im_Einklang_Symbol.png",
        "sm11" to "https://pokezentrum.de/wp-content/uploads/Bund_der_Gleichgesinnten_Symbol.png",
        "sm12" to "https://pokezentrum.de/wp-content/uploads/Welten_im_Wandel_Symbol.png",
        "sm115" to "https://pokezentrum.de/wp-content/uploads/Verborgenes_Schicksal_Symbol.png",
        "swsh1" to "https://pokezentrum.de/wp-content/uploads/Schwert__Schild_Symbol.png",
        "swsh2" to "https://pokezentrum.de/wp-content/uploads/Clash_der_Rebellen_Symbol.png",
        "swsh3" to "https://pokezentrum.de/wp-content/uploads/Flammende_Finsternis_Symbol.png",
        "swsh3.5" to "https://pokezentrum.de/wp-content/uploads/Weg_des_Champs_Symbol.png",
        "swsh4" to "https://pokezentrum.de/wp-content/uploads/Farbenschock_Symbol.png",
        "swsh4.5" to "https://pokezentrum.de/wp-content/uploads/Glaenzendes_Schicksal_Symbol.png",
        "swsh5" to "https://pokezentrum.de/wp-content/uploads/Kampfstile_Symbol.png",
        "swsh6" to "https://pokezentrum.de/wp-content/uploads/Schaurige_Herrschaft_Symbol.png",
        "swsh7" to "https://pokezentrum.de/wp-content/uploads/Drachenwandel_Symbol.png",
        "swsh8" to "https://pokezentrum.de/wp-content/uploads/Fusionsangriff_Symbol.png",
        "swsh9" to "https://pokezentrum.de/wp-content/uploads/Strahlende_Sterne_Symbol.png",
        "swsh10" to "https://pokezentrum.de/wp-content/uploads/Astralglanz_Symbol.png",
        "swsh10.5" to "https://pokezentrum.de/wp-content/uploads/Pokemon_GO_Symbol.png",
        "swsh11" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Verlorener-Usprung-Set-Symbol.png",
        "swsh12" to "https://pokezentrum.de/wp-content/uploads/Silberne-Sturmwinde.png",
        "swsh12.5" to "https://pokezentrum.de/wp-content/uploads/Zenit_der_Koenige_Set-Symbol-1.png",
        "xy1" to "https://pokezentrum.de/wp-content/uploads/XY_Symbol.png",
        "xy2" to "https://pokezentrum.de/wp-content/uploads/Flammenmeer_Symbol.png",
        "xy3" to "https://pokezentrum.de/wp-content/uploads/Fliegende_Faeuste_Symbol.png",
        "xy4" to "https://pokezentrum.de/wp-content/uploads/Phantomkraefte_Symbol.png",
        "xy5" to "https://pokezentrum.de/wp-content/uploads/Protoschock_Symbol.png",
        "xy6" to "https://pokezentrum.de/wp-content/uploads/Drachenleuchten_Symbol.png",
        "xy7" to "https://pokezentrum.de/wp-content/uploads/Ewiger_Anfang_Symbol.png",
        "xy8" to "https://pokezentrum.de/wp-content/uploads/TURBOstart_Symbol.png",
        "xy9" to "https://pokezentrum.de/wp-content/uploads/TURBOfieber_Symbol.png",
        "xy10" to "https://pokezentrum.de/wp-content/uploads/Schicksalsschmiede_Symbol.png",
        "xy11" to "https://pokezentrum.de/wp-content/uploads/Dampfkessel_Symbol.png",
        "xy12" to "https://pokezentrum.de/wp-content/uploads/Evolution_Symbol.png",
        "30th" to "https://pokezentrum.de/wp-content/uploads/Pokemon-30-Jahre-30th-Celebration-Set-Symbol-Abkuerzung-30C-Karten.png",
        "me01" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Mega-Entwicklung-Evolution-Set-Symbol-Abkuerzung-MEG-Karten.png",
        "me02" to "https://pokezentrum.de/wp-content/uploads/Pokemon-PFL-Fatale-Flammen-Phantasmal-Flames-Set-Erweiterung-Karten-Symbol-1.png",
        "me02.5" to "https://pokezentrum.de/wp-content/uploads/Pokemon-ASC-Erhabene-Helden-Ascended-Heroes-Set-Erweiterung-Karten-Symbol.png",
        "me03" to "https://pokezentrum.de/wp-content/uploads/Pokemon-POR-Optimale-Ordnung-Perfect-Order-Set-Erweiterung-Karten-Symbol.png",
        "me05" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Dunkelnacht-Pitch-Black-Set-Symbol-Abkuerzung-PBL-Karten.png",
        "sv01" to "https://pokezentrum.de/wp-content/uploads/Karmesin__Purpur_Symbol.png",
        "sv02" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Paldea-Evolved-Setsymbol-1.png",
        "sv03" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Obsidianflammen-Setsymbol-1.png",
        "sv03.5" to "https://pokezentrum.de/wp-content/uploads/Pokemon-151-Setsymbol-1.png",
        "sv04" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Paradox-Rift-Paradoxrift-Setsymbol-1.png",
        "sv04.5" to "https://pokezentrum.de/wp-content/uploads/Pokemon_Paldean_Fates_Paldeas_Schicksale_Set-Symbol_PAF.png",
        "sv05" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Gewalten-der-Zeit-Temporal-Forces-Set-Symbol.png",
        "sv06" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Maskerade-im-Zwielicht-Twilight-Masquerade-Set-Symbol-TWM.png",
        "sv06.5" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Nebel-der-Sagen-Shrouded-Fable-Set-Symbol-SFA.png",
        "sv07" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Stellarkrone-Set-Symbol.png",
        "sv08" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Stuermische-Funken-Set-Symbol-TCG.png",
        "sv08.5" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Prismatische-Entwicklungen-Prismatic-Evolutions-Set-Symbol.png",
        "sv09" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Reisegefaehrten-Set-Symbol.png",
        "sv10" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Destined-Rivals-Ewige-Rivalen-Set-Symbol.png",
        "sv10.5b" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Schwarze-Blitze-Set-Symbol-Abkuerzung-BLK-Black-Bolt-Karten.png",
        "sv10.5w" to "https://pokezentrum.de/wp-content/uploads/Pokemon-Weisse-Flammen-Set-Symbol-Abkuerzung-WHT-White-Flare-Karten.png"
    )

    /**
     * Explicit series ids, checked before declared URLs and before the prefix rules, so an entry
     * here always wins. It covers ids the prefix rules would send elsewhere or to null. For
     * example, "2014xy" begins with digits, matches no rule and would resolve to null unless a
     * declared URL named a series. "rc" would also match no rule, yet here it maps to "bw".
     */
    private val seriesBySetId = mapOf(
        "2011bw" to "mc", "2012bw" to "mc", "2013bw" to "mc", "2014xy" to "mc",
        "2015xy" to "mc", "2016xy" to "mc", "2017sm" to "mc", "2018sm" to "mc",
        "2018sm-fr" to "mc", "2019sm" to "mc", "2019sm-fr" to "mc", "2022swsh" to "mc",
        "2023sv" to "mc", "2024sv" to "mc", "jumbo" to "misc",
        "miscp" to "misc", "rc" to "bw", "sm3.5" to "sm", "sm7.5" to "sm",
        "wp" to "base", "xya" to "xy", "ex5.5" to "ex", "exu" to "ex", "tk-ex-m" to "tk",
        "tk-bw-e" to "tk", "tk-bw-z" to "tk", "swsh4.5sv" to "swsh",
        "cel25cc" to "swsh", "swsh9tg" to "swsh", "swsh10tg" to "swsh", "swsh11tg" to "swsh",
        "swsh12tg" to "swsh", "swsh12.5gg" to "swsh", "sve" to "sv", "svp" to "sv",
        "mfb" to "sv", "a3a" to "tcgp", "a3b" to "tcgp", "mee" to "me", "mep" to "me",
        "b1a" to "tcgp", "b2a" to "tcgp",
        "30th" to "me",
        "30th-c" to "me"
    )

    /**
     * Maps a subset id to its parent set id, and only candidates reads it. Every parent value here
     * is also a key in referenceSymbols, so a listed subset always gains its parent's reference
     * symbol. That symbol and the parent's TCGdex URLs land ahead of the subset's own generated
     * URLs.
     */
    private val parentSetBySubset = mapOf(
        "rc" to "bw11",
        "swsh4.5sv" to "swsh4.5",
        "cel25cc" to "cel25",
        "swsh9tg" to "swsh9",
        "swsh10tg" to "swsh10",
        "swsh11tg" to "swsh11",
        "swsh12tg" to "swsh12",
        "swsh12.5gg" to "swsh12.5",
        "30th-c" to "30th"
    )

    /**
     * Order of the result: declared URLs (with an image extension ensured), the set's reference
     * symbol, then for a subset the parent's TCGdex URLs and its reference symbol, then the set's
     * own TCGdex URLs. Example with "swsh9tg" and one declared URL ending "/en/swsh/swsh9tg/logo".
     * That URL gains ".webp". There is no own reference symbol. The parent "swsh9" gets series
     * "swsh" from the declared URL and adds three URLs plus its symbol. The subset's own English
     * logo URL equals the first entry and is dropped, leaving eight. An unknown id such as "foo"
     * with no declared URLs gives an empty list.
     */
    fun candidates(setId: String, declaredUrls: List<String>): List<String> {
        // The lowercased key is used only for map lookups and series resolution. The set's own
        // TCGdex paths at the end still use setId in the casing the caller passed.
        val key = setId.lowercase()
        // A linked set keeps insertion order and ignores repeats, so a URL produced twice keeps
        // the position of its first appearance.
        val out = linkedSetOf<String>()
        // Declared URLs go first and in caller order. Each one without a known image extension
        // gets ".webp" appended before it is added.
        declaredUrls.forEach { out.add(it.withImageExtension()) }
        referenceSymbols[key]?.let { out.add(it) }
        // This block runs only for ids listed as subsets. The parent's series is resolved with the
        // subset's declared URLs, which matters only when the parent is absent from seriesBySetId.
        parentSetBySubset[key]?.let { parent ->
            addTcgdexCandidates(out, seriesFor(parent, declaredUrls), parent)
            // The parent's reference symbol goes after the parent's TCGdex URLs but before the
            // subset's own generated ones.
            referenceSymbols[parent]?.let { out.add(it) }
        }
        // This runs for every set, subset or not, and adds nothing when no series can be resolved.
        addTcgdexCandidates(out, seriesFor(key, declaredUrls), setId)
        // The caller receives a list copy in insertion order.
        return out.toList()
    }

    /**
     * Appends three asset URLs for one series and set pair, or nothing when the series is null.
     */
    private fun addTcgdexCandidates(out: MutableSet<String>, seriesId: String?, setId: String) {
        if (seriesId == null) return
        // Order is English logo, German logo, then the language-independent symbol. For series
        // "sv" and set "sv03" the first entry is ".../en/sv/sv03/logo.webp".
        out.add("https://assets.tcgdex.net/en/$seriesId/$setId/logo.webp")
        out.add("https://assets.tcgdex.net/de/$seriesId/$setId/logo.webp")
        out.add("https://assets.tcgdex.net/univ/$seriesId/$setId/symbol.webp")
    }

    /**
     * Resolves a series id in three stages, first hit wins: the explicit table, then the first
     * declared TCGdex URL that carries a series segment, then prefix and exact-id rules. It
     * returns null when all three fail.
     */
    private fun seriesFor(setId: String, declaredUrls: List<String>): String? {
        val key = setId.lowercase()
        // Table entries override anything a declared URL or prefix rule would give.
        seriesBySetId[key]?.let { return it }
        // Declared URLs that do not contain the TCGdex host yield null from seriesFromUrl and are
        // skipped. So are host URLs with only a language segment. The first URL that yields a
        // segment decides.
        declaredUrls.firstNotNullOfOrNull(::seriesFromUrl)?.let { return it }
        // Branches are checked top to bottom and the first true one wins. Some non-prefix ids are
        // routed by exact match: "dv1" goes to "dp", "dc1" and "g1" to "xy", "det1" to "sm" and
        // "cel25" to "swsh".
        return when {
            key.startsWith("base") -> "base"
            key.startsWith("gym") -> "gym"
            key.startsWith("neo") -> "neo"
            key == "lc" -> "lc"
            key.startsWith("ecard") -> "ecard"
            // This sits after the "ecard" rule. An id starting with "ex" gets "ex" here unless the
            // table already assigned one, as it does for "ex5.5" and "exu".
            key.startsWith("ex") -> "ex"
            key.startsWith("pop") -> "pop"
            key.startsWith("tk") -> "tk"
            key.startsWith("dp") || key == "dv1" -> "dp"
            key.startsWith("pl") -> "pl"
            key.startsWith("hgss") -> "hgss"
            key.startsWith("bw") -> "bw"
            key.startsWith("xy") || key in setOf("dc1", "g1") -> "xy"
            key.startsWith("sm") || key == "det1" -> "sm"
            key.startsWith("swsh") || key == "cel25" -> "swsh"
            key.startsWith("sv") -> "sv"
            // Ids starting with "me", such as "me01" or "me02.5", and ids starting with "30th" all
            // resolve to "me".
            key.startsWith("me") || key.startsWith("30th") -> "me"
            // matches needs the whole key to fit, so this catches ids made of a, b or p followed
            // by a digit and anything after it, such as "a1" or "p2x". "pl1" never reaches here
            // because the "pl" rule comes first, and it does not fit anyway since "l" is not a
            // digit.
            key.matches(Regex("[abp]\\d.*", RegexOption.IGNORE_CASE)) -> "tcgp"
            else -> null
        }
    }

    // The series id is the second path segment after the TCGdex host (after the language).
    private fun seriesFromUrl(url: String): String? =
        url.substringAfter("assets.tcgdex.net/", "").split('/').getOrNull(1)?.takeIf { it.isNotBlank() }

    /**
     * The extension test is case-insensitive and looks only at the very end of the string.
     * "logo.PNG" is kept as is, while "logo" becomes "logo.webp".
     */
    private fun String.withImageExtension(): String =
        if (endsWith(".png", ignoreCase = true) || endsWith(".webp", ignoreCase = true) ||
            endsWith(".jpg", ignoreCase = true) || endsWith(".jpeg", ignoreCase = true)) this else "$this.webp"
}

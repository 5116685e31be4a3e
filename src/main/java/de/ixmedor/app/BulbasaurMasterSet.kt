/*
 * Builds a fixed collection of 186 cards from a pipe-separated table embedded as text, and matches
 * each row to a card from an outside catalog when one can be found. cardsFrom parses the table
 * lazily into Entry rows. It finds each row's source card through SOURCE_SET_IDS, set aliases, set
 * names, card numbers and names, then copies that card's image, prices and attributes into a new
 * CardItem that belongs to this set. Numbers and names are compared only after normalized and
 * numberKeys reduce them to lowercase letters and digits. The labels and short codes for each
 * printing come from the row's version, stamp and language columns.
 */
package de.ixmedor.app

import java.text.Normalizer

object BulbasaurMasterSet {

    /**
     * Stamped on every generated card: contains recognises the set's cards by it, and it prefixes
     * every generated card ID.
     */
    const val SET_ID = "collection-bulbasaur-master"
    const val NAME = "Bisasam Master Set"
    /**
     * Added as the first set alias of every generated card, ahead of the row's own source code.
     */
    const val CODE = "BISA"
    /**
     * Must equal the number of rows in DATA, or the entries initializer throws, so adding or
     * removing a row means changing this too.
     */
    const val CARD_COUNT = 186

    /**
     * Only the set ID is checked, so any card carrying this ID counts as part of the set.
     */
    fun contains(card: CardItem) = card.setId == SET_ID

    /**
     * Returns exactly one card per table row, in table order, whatever the catalog holds; a row
     * without a match still appears, with null prices and source fields.
     */
    fun cardsFrom(catalog: List<CardItem>): List<CardItem> {
        // Cards produced by an earlier call are excluded, so a row can never pick one of its own
        // generated cards as its source.
        val sourceCatalog = catalog.filterNot { contains(it) }

        // IDs come from the row position: the first row becomes local ID 001 and ID
        // collection-bulbasaur-master-001, so inserting or reordering rows shifts the IDs of every
        // later card.
        return entries.mapIndexed { index, entry ->
            val source = findSourceCard(entry, sourceCatalog)
            // Prefers the printed number and falls back to the local ID; both are null without a
            // source, and the empty string then yields no number keys.
            val printedNumber = source?.printedNumber ?: source?.localId
            // True when any comparable form is shared; for example, entry number 001 and printed
            // number 1 both reduce to the key 1.
            val sourceNumberMatches = numberKeys(entry.sourceNumber).intersect(numberKeys(printedNumber.orEmpty())).isNotEmpty()

            // Keeps the row's number unless the source was found under a different one, which
            // happens when findSourceCard falls back to a name-only match. In that case the set
            // code stays and the source's number replaces the row's number, so BS 44 with a source
            // printed as 30 becomes BS 30.
            val sourceReference =
                if (entry.sourceNumber.isBlank()) {
                    // Rows such as MFB carry no number, so there is nothing to compare and the
                    // reference stays as written.
                    entry.reference
                } else if (source != null && !sourceNumberMatches) {
                    "${entry.reference.substringBefore(' ')} ${source.printedNumber ?: source.localId}"
                } else {
                    entry.reference
                }

            // The text after the first space becomes the printed number: CEL BS 15 gives BS 15,
            // while MFB gives null.
            val printed = sourceReference.substringAfter(' ', "").trim().ifBlank { null }

            // Only the displayed name is rewritten; nameAliases below still receive the unmodified
            // entry name.
            val displayName = entry.name
                .replace("Bisaknops", "Bisaknosp")
                .replace("Bisaflof", "Bisaflor")
            val variantLabel = variantLabel(entry)

            val variantCode = variantCode(entry)

            CardItem(
                id = "$SET_ID-${(index + 1).toString().padStart(3, '0')}",
                localId = (index + 1).toString().padStart(3, '0'),
                name = displayName,
                setId = SET_ID,
                setName = NAME,
                imageUrl = source?.imageUrl ?: customImageFallback(entry),
                cardmarketProductId = source?.cardmarketProductId,
                trendPrice = source?.trendPrice,
                avg1 = source?.avg1,
                avg7 = source?.avg7,
                avg30 = source?.avg30,
                lowPrice = source?.lowPrice,
                priceUpdated = source?.priceUpdated,
                setAliases = listOf(CODE, entry.sourceCode).distinct(),
                nameAliases = buildList {
                    // Aliases gather the row's own texts plus the source card's name and aliases,
                    // so a search can find the card by German or catalog name, set name, reference
                    // or variant text. Blanks and repeats are removed afterwards.
                    add(entry.name)
                    add(entry.group)
                    add(entry.sourceSetName)
                    add(entry.reference)
                    add(variantLabel)
                    add(variantCode)
                    if (source != null) {
                        add(source.name)
                        addAll(source.nameAliases)
                    }
                }.filter { it.isNotBlank() }.distinct(),
                printedNumber = printed,
                setOfficialCardCount = CARD_COUNT,
                sourceCardId = source?.id,
                sourceSetId = source?.setId,
                sourceLocalId = source?.localId,
                sourceReference = sourceReference,
                variantLabel = variantLabel,
                variantCode = variantCode,
                rarity = source?.rarity,
                availableFinishes = source?.availableFinishes,
                additionalVariants = source?.additionalVariants.orEmpty(),
                attributesChecked = source?.attributesChecked ?: false,
            ).indexedForSearch()
        }
    }

    // One card per line: group|name|reference|version|stamp|source set|language
    private const val DATA = """
Bisasam|Bisasam|BS 44|1||Basis|D
Bisasam|Bisasam|BS 44|0||Basis|E!
Bisasam|Bisasam|BS 44|U||Basis|D
Bisasam|Bisasam|B2 67|U||Basis 2|E!
Bisasam|Erikas Bisasam|GC 39|1||Gym Challenge|E!
Bisasam|Erikas Bisasam|GC 39|U||Gym Challenge|E!
Bisasam|Bisasam|LC 68|R||Legendary Collection|E!
Bisasam|Bisasam|LC 68|U||Legendary Collection|E!
Bisasam|Bisasam|EX 94|R||Expedition|D
Bisasam|Bisasam|EX 94|U||Expedition|D
Bisasam|Bisasam|EX 95|R||Expedition|D
Bisasam|Bisasam|EX 95|U||Expedition|D
Bisasam|Bisasam|MA 39|R||EX Team Magma vs. Team Aqua|D
Bisasam|Bisasam|MA 39|U||EX Team Magma vs. Team Aqua|D
Bisasam|Bisasam|FL 54|R||EX Feuerrot & Blattgrün|D
Bisasam|Bisasam|FL 54|U||EX Feuerrot & Blattgrün|D
Bisasam|Bisasam|FL 55|R||EX Feuerrot & Blattgrün|D
Bisasam|Bisasam|FL 55|U||EX Feuerrot & Blattgrün|D
Bisasam|Bisasam|POP2 12|U||POP Series 2|D
Bisasam|Bisasam|CG 45|R||EX Crystal Guardians|D
Bisasam|Bisasam|CG 45|U||EX Crystal Guardians|D
Bisasam|Bisasam|CG 46|R||EX Crystal Guardians|D
Bisasam|Bisasam|CG 46|U||EX Crystal Guardians|D
Bisasam|Bisasam Lv. 14|SW 77|R||Rätselhafte Wunder|D
Bisasam|Bisasam Lv. 14|SW 77|U||Rätselhafte Wunder|D
Bisasam|Bisasam Lv. 13|SV 93|R||Ultimativer Sieger|D
Bisasam|Bisasam Lv. 13|SV 93|U||Ultimativer Sieger|D
Cameo|Rattfratz Lv. 9|RM 15|U||Pokemon Rumble|E!
Bisasam|Bisasam|DEX 1|R||Erforscher der Finsternis|E?
Bisasam|Bisasam|DEX 1|H|Buil-a-Bear|Erforscher der Finsternis|E!
Bisasam|Bisasam|DEX 1|U||Erforscher der Finsternis|D
Bisasam|Bisasam|SM 198|H|Detective Pikachu|SM Black Star Promos|E?
Bisasam|Bisasam|SM 198|H||SM Black Star Promos|D
Bisasam|Bisasam|SLG 1|R||Schimmernde Legenden|
Bisasam|Bisasam|SLG 1|U||Schimmernde Legenden|D
Bisasam|Bisasam|SLG 1|H|Gen. Mills Promo|Schimmernde Legenden|E?
Bisasam|Bisasam|DET 1|H||Meisterdetektiv Pikachu|D
Bisasam|Bisasam|SWSH 231|U||SWSH Black Star Promos|D
Bisasam|Bisasam|SWSH 303|U||SWSH Black Star Promos|E!
Bisasam|Bisasam|MCD25 1|H||McDonalds Collection 25th Anniversary|D
Bisasam|Bisasam|MCD25 1|U||McDonalds Collection 25th Anniversary|D
Bisasam|Bisasam|PGO 001|R||Pokemon Go|D
Bisasam|Bisasam|PGO 001|U||Pokemon Go|D
Bisasam|Bisasam|SVP 046|H||SV Black Star Promos|D
Bisasam|Bisasam|MEW 001|R||151|D
Bisasam|Bisasam|MEW 001|H|151|151|E!
Bisasam|Bisasam|MEW 001|U||151|D
Bisasam|Bisasam|MEW 166|H||151|D
Bisasam|Bisasam|MFB|U||Mein erstes Spiel|D
Bisasam|Bisasam|MFB|U|Pokeball|Mein erstes Spiel|D
Bisasam|Bisasam|CLV 001|U||Pokemon TCG Classic Bisaflor & Luigia EX Deck|E!
Bisasam|Bisasam|SCR 143|U||Stellarkrone|D
Bisasam|Bisasam|MEG 001|R||Mega-Entwicklung|D
Bisasam|Bisasam|xMEG 001|R|Pokemon Day|Mega-Entwicklung|D
Bisasam|Bisasam|MEG 001|U||Mega-Entwicklung|D
Bisasam|Bisasam|MEG 133|H||Mega-Entwicklung|D
Bisasam|Bisasam|MEP 037|H||MEP Black Star Promos|D
Bisasam|Bisasam|xMEG 133|H|Mega Evolution|Mega-Entwicklung|D
Cameo|Team Rockets Mauzi|WP 18|U||Wizard Black Star|D?
Cameo|Stadt Freiwillige|AQ 136|R||Aquapolis|D
Cameo|Stadt Freiwillige|AQ 136|U||Aquapolis|D
Cameo|Wagnisbombe|TRR 93|R||EX Team Rocket Returns|E!
Cameo|Wagnisbombe|TRR 93|U||EX Team Rocket Returns|E!
Cameo|Ditto|DS 36|R||EX Delta Species|D
Cameo|Ditto|DS 36|U||EX Delta Species|D
Cameo|Festival der Champions|XYPR 176|H|WCC 2016|XY Black Star Promos|D
Cameo|Festival der Champions|XYPR 176|U|WCC 2016|XY Black Star Promos|D
Cameo|Festival der Champions|XYPR 176|U||XY Black Star Promos|?
Cameo|Festival der Champions|SM 231|U|WCC 2016|SM Black Star Promos|D
Bisaknosp|Bisaknosp|BS 44|1||Basis|D
Bisaknosp|Bisaknosp|BS 44|0||Basis|E!
Bisaknosp|Bisaknosp|BS 44|U||Basis|D
Bisaknosp|Bisaknosp|B2 44|U||Basis 2|E!
Bisaknosp|Erikas Bisaknosp|GC 41|1||Gym Challenge|E!
Bisaknosp|Erikas Bisaknosp|GC 41|U||Gym Challenge|E!
Bisaknosp|Bisaknosp|SI 5|U||Southern Island|E!
Bisaknosp|Bisaknosp|LC 47|R||Legendary Collection|E!
Bisaknosp|Bisaknosp|LC 47|U||Legendary Collection|E!
Bisaknosp|Bisaknosp|EX 82|R||Expedition|D
Bisaknosp|Bisaknosp|EX 82|U||Expedition|D
Bisaknosp|Dunkles Bisaknosp|BEST 6|H|Winner|Best of Game Cards Promos|E!
Bisaknosp|Dunkles Bisaknosp|BEST 6|U||Best of Game Cards Promos|E!
Bisaknosp|Bisaknosp|FL 35|R||EX Feuerrot & Blattgrün|D
Bisaknosp|Bisaknosp|FL 35|U||EX Feuerrot & Blattgrün|D
Bisaknosp|Bisaknosp|POP2 7|U||POP Series 2|D
Bisaknosp|Bisaknosp|POP3 14|U||POP Series 3|D
Bisaknosp|Bisaknosp|CG 34|R||EX Crystal Guardians|D
Bisaknosp|Bisaknosp|CG 34|U||EX Crystal Guardians|D
Bisaknosp|Bisaknosp|CG 35||Prerelease|EX Crystal Guardians|D
Bisaknosp|Bisaknosp|CG 35|R||EX Crystal Guardians|D
Bisaknosp|Bisaknosp|CG 35|U||EX Crystal Guardians|D
Bisaknosp|Bisaknosp Lvl. 24|SW 51|R||Rätselhafte Wunder|D
Bisaknosp|Bisaknosp Lvl. 24|SW 51|U||Rätselhafte Wunder|D
Bisaknosp|Bisaknosp Lvl. 26|SV 62|R||Ultimativer Sieger|D
Bisaknosp|Bisaknosp Lvl. 26|SV 62|U||Ultimativer Sieger|D
Bisaknosp|Bisaknosp|DEX 2|R||Erforscher der Finsternis|D
Bisaknosp|Bisaknosp|DEX 2|U||Erforscher der Finsternis|D
Bisaknosp|Bisaknosp|SLG 2|R||Schimmernde Legenden|D
Bisaknosp|Bisaknosp|SLG 2|U||Schimmernde Legenden|D
Bisaknosp|Bisaknosp|PGO 001|R||Pokemon Go|D
Bisaknosp|Bisaknosp|PGO 001|U||Pokemon Go|D
Bisaknosp|Bisaknosp|MEW 001|R||151|D
Bisaknosp|Bisaknosp|MEW 001|U||151|D
Bisaknosp|Bisaknosp|MEW 167|H||151|D
Bisaknosp|Bisaknosp|MFB|U||Mein erstes Spiel|D
Bisaknosp|Bisaknosp|CLV 002|U||Pokemon TCG Classic Bisaflor & Luigia EX Deck|E!
Bisaknosp|Bisaknosp|MEG 002|R||Mega-Entwicklung|D
Bisaknosp|Bisaknosp|MEG 002|U||Mega-Entwicklung|D
Bisaknosp|Bisaknosp|MEG 134|H||Mega-Entwicklung|D
Cameo|Togepi|SI 4|R||Southern Island|E!
Cameo|Rattikarl|SI 6|U||Southern Island|E!
Cameo|Silvanas Vitalität|CRZ GG61|H||Zenit der Könige|D
Bisaflor|Bisaflor|BS 15|1||Basis|D
Bisaflor|Bisaflor|BS 15|0||Basis|E!
Bisaflor|Bisaflor|BS 15|H||Basis|D
Bisaflor|Bisaflor|WP 13|H||Wizard Black Star Promo|E!
Bisaflor|Bisaflor|B2 18|H||Basis 2|E!
Bisaflor|Erikas Bisaflor|GC 4|1||Gym Challenge|E!
Bisaflor|Erikas Bisaflor|GC 4|H||Gym Challenge|E!
Bisaflor|Bisaflor|LC 18|R||Legendary Collection|E!
Bisaflor|Bisaflor|LC 18|U||Legendary Collection|E!
Bisaflor|Bisaflor|EX 30|R||Expedition|D
Bisaflor|Bisaflor|EX 30|H||Expedition|D
Bisaflor|Bisaflor|EX 67|R||Expedition|D
Bisaflor|Bisaflor|EX 67|U||Expedition|D
Bisaflor|Bisaflor|EX 68|R||Expedition|D
Bisaflor|Bisaflor|EX 68|U||Expedition|D
Bisaflor|Dunkles Bisaflor|BEST 7|H|Winner|Best of Game Cards Promos|E!
Bisaflor|Dunkles Bisaflor|BEST 7|U||Best of Game Cards Promos|E!
Bisaflor|Bisaflor|FL 112|H||EX Feuerrot & Blattgrün|D
Bisaflor|Bisaflor|POP2 6|H||POP Series 2|E?
Bisaflor|Bisaflor|POP2 6|U||POP Series 2|D
Bisaflor|Bisaflor|CG 28|R||EX Crystal Guardians|D
Bisaflor|Bisaflor|CG 28|U||EX Crystal Guardians|D
Bisaflor|Bisaflor|CG 28|U|Regional Championship|EX Crystal Guardians|D
Bisaflor|Bisaflor|SW 20|R||Rätselhafte Wunder|D
Bisaflor|Bisaflor|SW 20|H||Rätselhafte Wunder|D
Bisaflor|Bisaflor Lvl.55|SV 13|R||Ultimative Sieger|D
Bisaflor|Bisaflor Lvl.55|SV 13|H||Ultimative Sieger|D
Bisaflor|Bisaflor Lvl.56|RM 1|H|Rumble|Pokemon Rumble|E!
Bisaflor|Bisaflor Lvl.56|RM 1|H|Cosmos|Pokemon Rumble|E!
Bisaflor|Bisaflor|DEX 3|R||Erforscher der Finsternis|D
Bisaflor|Bisaflor|DEX 3|H||Erforscher der Finsternis|D
Bisaflor|Bisaflor|XYPR 28|H||XY Black Star Promos|D
Bisaflor|Bisaflor|XYPR 123|H||XY Black Star Promos|D
Bisaflor|Bisaflor|XY 1|H||XY|D
Bisaflor|Bisaflor|XY 2|H||XY|D
Bisaflor|Bisaflor|XY 141|H||XY|D
Bisaflor|Bisaflor|GEN 1|H||Generationen|D
Bisaflor|Bisaflor|GEN 2|H||Generationen|D
Bisaflor|Bisaflor|EVO 1|H||Evolution|D
Bisaflor|Bisaflor|EVO 2|H||Evolution|D
Bisaflor|Bisaflor|EVO 100|H||Evolution|D
Bisaflor|Bisaflor|SLG 3|R||Schimmernde Legenden|D
Bisaflor|Bisaflor|SLG 3|H||Schimmernde Legenden|D
Bisaflor|Bisaflor|SWSH 100|H||SWSH Black Star Promos|D
Bisaflor|Bisaflor|SWSH 102|H||SWSH Black Star Promos|D
Bisaflor|Bisaflor|CPA 1|H||Weg des Champs|D
Bisaflor|Bisaflor|CEL BS 15|H||Celebrations|D
Bisaflor|Bisaflor|PGO 3|R||Pokemon Go|D
Bisaflor|Bisaflor|PGO 3|H||Pokemon Go|D
Bisaflor|Bisaflor|PGO 4|H||Pokemon Go|D
Bisaflor|Bisaflor|MEW 3|H||151|D
Bisaflor|Bisaflor|MEW 182|H||151|D
Bisaflor|Bisaflor|MEW 198|H||151|D
Bisaflor|Bisaflor|CLV 003|U||Pokemon TCG Classic Bisaflor & Luigia EX Deck|E!
Bisaflor|Bisaflor|SCR 1|H|Stellar Crown|Stellarkrone|E!
Bisaflor|Bisaflor|SCR 1|H||Stellarkrone|D
Bisaflor|Bisaflor|MEG 003|H||Mega-Entwicklung|D
Bisaflor|Bisaflor|MEG 155|H||Mega-Entwicklung|D
Bisaflor|Bisaflor|MEG 177|H||Mega-Entwicklung|D
Bisaflor|Bisaflor|MEP 13|H||Mega-Entwicklung Promos|D
Cameo|Trainer|EVO 89|R||Evolution|D
Cameo|Trainer|EVO 89|H||Evolution|D
Cameo|Glurak|SWSH 260|H||SWSH Black Star Promos|D
Cameo|Glurak|BRS 154|H||Strahlende Sterne|D
Cameo|Lucario|MEG 179|H||Mega-Entwicklung|D
Team|Celebi & Bisaflor|SM 167|H||SM Black Star Promos|D
Team|Bisaflor & Serpifeu|SM 229|H||SM Black Star Promos|D
Team|Celebi & Bisaflor|TEU 1|H||Team Up|D
Team|Celebi & Bisaflor|TEU 159|H||Team Up|D
Team|Celebi & Bisaflor|TEU 182|H||Team Up|D
Team|Bisaflor & Serpifeu|CEC 1|H||Welten im Wandel|D
Team|Bisaflor & Serpifeu|CEC 210|H||Welten im Wandel|D
Team|Bisaflor & Serpifeu|CEC 249|H||Welten im Wandel|D
Bisaflor|Bisaflor|CG 28|H||EX Crystal Guardians|D
    """

    /**
     * Parsed once, on first use; a row without exactly seven columns, or a total other than
     * CARD_COUNT, throws IllegalArgumentException here instead of producing a partial set.
     */
    private val entries: List<Entry> by lazy {
        // trimIndent drops the blank first and last lines of the literal, and the blank filter
        // removes any empty row left over.
        val parsed = DATA.trimIndent()
            .lineSequence()
            .filter { it.isNotBlank() }
            .map {
                // split keeps empty columns, so a row with a blank stamp or language, such as
                // Bisasam|Bisasam|BS 44|1||Basis|D, still yields seven parts.
                val parts = it.split('|')
                require(parts.size == 7) { "Ungültiger Bisasam-Master-Set-Eintrag: $it" }
                Entry(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6])
            }
            .toList()
        require(parsed.size == CARD_COUNT)
        parsed
    }

    /**
     * Holds one row of DATA with its columns in table order; only variantLabel and variantCode
     * interpret the version, stamp and language codes.
     */
    private data class Entry(
        val group: String,
        val name: String,
        val reference: String,
        val version: String,
        val stamp: String,
        val sourceSetName: String,
        val language: String,
    ) {
        /**
         * Takes the code before the first space and uppercases it, so xMEG 001 looks up XMEG in
         * SOURCE_SET_IDS. A reference without a space, such as MFB, is all code.
         */
        val sourceCode: String = reference.substringBefore(' ').uppercase()
        /**
         * Takes everything after the first space, or an empty string when there is none: CEL BS 15
         * yields BS 15, and CRZ GG61 yields GG61.
         */
        val sourceNumber: String = reference.substringAfter(' ', "").trim()
    }


    /**
     * Maps each uppercased source code to catalog set IDs. findSourceCard compares these with each
     * card's lowercased set ID, so the IDs listed here only match in lowercase. BEST accepts three
     * IDs, and MEG and XMEG share one. A code missing here can still match through set aliases or
     * the set name.
     */
    internal val SOURCE_SET_IDS = mapOf(
        "BS" to listOf("base1"),
        "B2" to listOf("base4"),
        "GC" to listOf("gym2"),
        "LC" to listOf("lc"),
        "EX" to listOf("ecard1"),
        "MA" to listOf("ex4"),
        "FL" to listOf("ex6"),
        "POP2" to listOf("pop2"),
        "POP3" to listOf("pop3"),
        "CG" to listOf("ex14"),
        "SW" to listOf("dp3"),
        "SV" to listOf("pl3"),
        "RM" to listOf("ru1"),
        "DEX" to listOf("bw5"),
        "SM" to listOf("smp"),
        "SLG" to listOf("sm3.5"),
        "DET" to listOf("det1"),
        "SWSH" to listOf("swshp"),
        "MCD25" to listOf("2021swsh"),
        "PGO" to listOf("swsh10.5"),
        "SVP" to listOf("svp"),
        "MEW" to listOf("sv03.5"),
        "MFB" to listOf("mfb"),
        "CLV" to listOf("clv"),
        "SCR" to listOf("sv07"),
        "MEG" to listOf("me01"),
        "XMEG" to listOf("me01"),
        "MEP" to listOf("mep"),
        "WP" to listOf("basep"),
        "AQ" to listOf("ecard2"),
        "TRR" to listOf("ex7"),
        "DS" to listOf("ex11"),
        "XYPR" to listOf("xyp"),
        "SI" to listOf("si1"),
        "BEST" to listOf("bog", "bp", "best"),
        "CRZ" to listOf("swsh12.5gg"),
        "XY" to listOf("xy1"),
        "GEN" to listOf("g1"),
        "EVO" to listOf("xy12"),
        "CPA" to listOf("swsh3.5"),
        "CEL" to listOf("cel25cc"),
        "BRS" to listOf("swsh9"),
        "TEU" to listOf("sm9"),
        "CEC" to listOf("sm12"),
    )

    private fun findSourceCard(entry: Entry, catalog: List<CardItem>): CardItem? {
        // A catalog card is a candidate if its set ID, one of its set codes or a similar
        // set name matches the entry's source set.
        val preferredSetIds = SOURCE_SET_IDS[entry.sourceCode].orEmpty()
        // Both sides pass through normalized, so codes compare without regard to case, spaces or
        // punctuation.
        val expectedSource = normalized(entry.sourceCode)
        val expectedSetName = normalized(entry.sourceSetName)
        // The set-name test applies only to names of four or more characters, so 151 relies on the
        // ID or alias. It accepts containment either way, so an entry from Basis 2 (basis2) also
        // admits cards from a set whose name normalizes to basis.
        val candidates = catalog.filter { card ->
            card.setId.lowercase() in preferredSetIds ||
                card.setAliases.plus(card.setId).any { normalized(it) == expectedSource } ||
                normalized(card.setName).let { name ->
                    expectedSetName.length >= 4 && (name.contains(expectedSetName) || expectedSetName.contains(name))
                }
        }
        // A null result makes cardsFrom use customImageFallback and leave every source field null.
        if (candidates.isEmpty()) return null

        val sourceNumbers = numberKeys(entry.sourceNumber)
        // Tries number and name together first, then name alone, then number alone; within each
        // pass the first candidate in catalog order wins. A name-only pick may carry a different
        // number, which cardsFrom then writes into the reference.
        return candidates.firstOrNull { card ->
            numberMatches(sourceNumbers, card) && nameMatches(entry, card)
        } ?: candidates.firstOrNull { card ->
            nameMatches(entry, card)
        } ?: candidates.firstOrNull { card ->
            numberMatches(sourceNumbers, card)
        }
    }

    /**
     * A row without a number, such as MFB, has no keys and never matches here, so it can only be
     * matched by name.
     */
    private fun numberMatches(sourceNumbers: Set<String>, card: CardItem): Boolean =
        sourceNumbers.isNotEmpty() && sourceNumbers.intersect(numberKeys(card.printedNumber ?: card.localId)).isNotEmpty()

    private fun nameMatches(entry: Entry, card: CardItem): Boolean {
        // Level suffixes are dropped after normalizing: Bisasam Lv. 14 becomes bisasamlv14 and
        // then bisasam, and Bisaflor Lvl.55 becomes bisaflor.
        val normalizedEntryName = normalized(entry.name).replace(Regex("lv(?:l)?\\d+"), "")
        val names = buildSet {
            add(normalizedEntryName)
            // A second form swaps known German words for English ones. Erikas Bisasam becomes
            // erikasbulbasaur, which equals Erika's Bulbasaur once normalized, and Celebi &
            // Bisaflor becomes celebivenusaur.
            add(
                normalizedEntryName
                    .replace("bisasam", "bulbasaur")
                    .replace("bisaknosp", "ivysaur")
                    .replace("bisaflor", "venusaur")
                    .replace("glurak", "charizard")
                    .replace("serpifeu", "snivy")
                    .replace("erikas", "erikas")
                    .replace("dunkles", "dark")
            )
        }
        // Checks the card name and every alias, accepting equality or containment either way, so a
        // catalog name bulbasaur also matches the entry name erikasbulbasaur.
        return listOf(card.name).plus(card.nameAliases).any { name ->
            val normalizedName = normalized(name).replace(Regex("lv(?:l)?\\d+"), "")
            // Blank names are skipped because an empty string is contained in every name and would
            // match any entry.
            normalizedName.isNotBlank() && names.any { it == normalizedName || it.contains(normalizedName) || normalizedName.contains(it) }
        }
    }

    /**
     * Used only when no source card was found. It picks an image for the CLV rows by the Pokémon
     * in the entry name and returns null for everything else.
     */
    private fun customImageFallback(entry: Entry): String? = when {
        entry.sourceCode == "CLV" && entry.name.contains("Bisasam", ignoreCase = true) ->
            "https://images.pokemontcg.io/base1/44.png"
        entry.sourceCode == "CLV" && entry.name.contains("Bisaknosp", ignoreCase = true) ->
            "https://images.pokemontcg.io/base1/30.png"
        entry.sourceCode == "CLV" && entry.name.contains("Bisaflor", ignoreCase = true) ->
            "https://archives.bulbagarden.net/wiki/Special:Redirect/file/VenusaurVenusaurDeck3.jpg"
        else -> null
    }

    /**
     * Joins the readable parts with a middle dot; the row DEX 1|H|Buil-a-Bear|Erforscher der
     * Finsternis|E! gives Erforscher der Finsternis · Holo · Stamp: Buil-a-Bear · Englisch.
     */
    private fun variantLabel(entry: Entry): String =
        buildList {
            add(entry.sourceSetName)
            // Only the groups Cameo and Team add a marker; other groups add nothing.
            when (entry.group) { "Cameo" -> add("Cameo"); "Team" -> add("Teamkarte") }
            // An unknown non-blank version is shown as written; a blank version, as in the
            // Prerelease row CG 35, adds nothing.
            when (entry.version) {
                "0" -> add("Version 0")
                "1" -> add("1. Edition")
                "H" -> add("Holo")
                "R" -> add("Reverse")
                "U" -> add("Unlimited")
                else -> if (entry.version.isNotBlank()) add(entry.version)
            }
            entry.stamp.ifBlank { null }?.let { add("Stamp: $it") }
            // A blank or unlisted language code adds nothing, as for the SLG 1 reverse row.
            when (entry.language) {
                "D" -> add("Deutsch"); "E!" -> add("Englisch"); "E?" -> add("Englisch?")
                "D?" -> add("Deutsch?"); "?" -> add("Sprache offen")
            }
        }.joinToString(" · ")

    /**
     * Joins version and stamp codes with slashes. Version 1 becomes 1E, a stamped holo gives H/S,
     * and the blank-version Prerelease row gives PR. A row with neither falls back to a dash.
     */
    private fun variantCode(entry: Entry): String =
        buildList {
            when (entry.version) {
                "1" -> add("1E")
                "0" -> add("0")
                "R","U","H" -> add(entry.version)
                else -> if (entry.version.isNotBlank()) add(entry.version)
            }
            // Any stamp other than Prerelease, compared ignoring case, is reduced to S.
            if (entry.stamp.isNotBlank()) add(if (entry.stamp.equals("Prerelease", true)) "PR" else "S")
        }.distinct().joinToString("/").ifBlank { "–" }

    // Comparable forms of a card number: without leading zeros, digits only, and each alphanumeric part.
    private fun numberKeys(value: String): Set<String> {
        // Reduced to lowercase letters and digits first, so spaces vanish: BS 15 becomes bs15
        // before any key is taken.
        val raw = normalized(value)
        // Empty input yields no keys, and numberMatches treats that as no match.
        if (raw.isBlank()) return emptySet()
        return buildSet {
            // Keeps the whole value without leading zeros; a value of only zeros keeps the key 0
            // rather than an empty string.
            add(raw.trimStart('0').ifBlank { "0" })
            // Applies only to the shape letters, digits, letters. gg61 gives prefix gg and digits
            // 61, so it adds the keys 61 and gg61, and CRZ GG61 can also match a card numbered 61.
            // bs15 likewise adds 15 and bs15.
            Regex("[a-z]*0*(\\d+)[a-z]*").matchEntire(raw)?.let { match ->
                val prefix = raw.takeWhile { it.isLetter() }
                val suffix = raw.takeLastWhile { it.isLetter() }
                val digits = match.groupValues[1].trimStart('0').ifBlank { "0" }
                add(digits)
                add(prefix + digits + suffix)
            }
            raw.split(Regex("[^a-z0-9]+")).filter { it.isNotBlank() }.forEach { part ->
                add(part.trimStart('0').ifBlank { "0" })
            }
        }
    }

    /**
     * Decomposes accents before filtering, so accented letters keep their base letter and lose the
     * mark; Pokémon becomes pokemon, and spaces and punctuation disappear.
     */
    private fun normalized(value: String): String =
        Normalizer.normalize(value, Normalizer.Form.NFD)
            .lowercase()
            .filter { it.isLetterOrDigit() }
}

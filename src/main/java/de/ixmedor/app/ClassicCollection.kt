/*
 * Holds a fixed, ordered catalogue of cards and reports each card's position in it. The list order
 * is the ranking: `orderByCardId` is built once from `cards` when the object is first used, and
 * `orderOf` reads that index.
 */
package de.ixmedor.app

object ClassicCollection {
    const val SET_ID: String = ""
    /**
     * List position, not `tcgdexLocalId`, sets the order. For example, the entry with local id
     * "014" comes first, so `orderOf` gives 0 for its id. Some entries have an empty
     * `printedNumber` or `englishName`, and two entries share an `englishName`, so names are not
     * unique keys.
     */
    val cards: List<ClassicCollectionCard> = listOf(
        ClassicCollectionCard("014", "58/102", "Pikachu", "58-pikachu-holo-unlimited"),
        ClassicCollectionCard("001", "4/102", "Charizard", "4-charizard-holo-unlimited"),
        ClassicCollectionCard("005", "18/132", "Misty", "18-misty-holo-unlimited"),
        ClassicCollectionCard("015", "69/132", "Erika's Jigglypuff", "69-erikas-jigglypuff-holo-unlimited"),
        ClassicCollectionCard("007", "25/111", "Sneasel", "25-sneasel-holo-unlimited"),

        ClassicCollectionCard("024", "", "Shining Celebi", "106-shining-celebi-holo-unlimited"),
        ClassicCollectionCard("029", "", "Lugia", "149-lugia-holo-unlimited"),
        ClassicCollectionCard("002", "5/109", "Delcatty", "5-delcatty-holo-unlimited"),
        ClassicCollectionCard("006", "19/109", "Dark Tyranitar", "19-dark-tyranitar-holo-unlimited"),
        ClassicCollectionCard("025", "", "Scizor ex", "108-scizor-ex-holo-unlimited"),

        ClassicCollectionCard("003", "11/113", "Metagross δ", "11-metagross-holo-unlimited"),
        ClassicCollectionCard("022", "", "Palkia LV.X", "106-palkia-lvx-holo-unlimited"),
        ClassicCollectionCard("010", "43/146", "Uxie", "43-uxie-holo-unlimited"),
        ClassicCollectionCard("011", "47/127", "Crobat G", "47-crobat-g-holo-unlimited"),
        ClassicCollectionCard("018", "94/102", "Gengar", "94-gengar-holo-unlimited"),

        ClassicCollectionCard("019", "99/102", "Darkrai & Cresselia LEGEND", "99-darkrai-cresselia-legend-holo-unlimited"),
        ClassicCollectionCard("020", "", "Darkrai & Cresselia LEGEND", "100-darkrai-cresselia-legend-holo-unlimited"),
        ClassicCollectionCard("021", "", "", "101-n-holo-unlimited"),
        ClassicCollectionCard("016", "85/124", "Rayquaza-EX", "85-rayquaza-ex-holo-unlimited"),
        ClassicCollectionCard("004", "11/101", "Genesect-EX", "11-genesect-ex-holo-unlimited"),

        ClassicCollectionCard("023", "", "M Gardevoir-EX", "106-m-gardevoir-ex-holo-unlimited"),
        ClassicCollectionCard("009", "41/122", "Greninja BREAK", "41-greninja-break-holo-unlimited"),
        ClassicCollectionCard("017", "89/149", "Solgaleo-GX", "89-solgaleo-gx-holo-unlimited"),
        ClassicCollectionCard("013", "57/111", "Buzzwole-GX", "57-buzzwole-gx-holo-unlimited"),
        ClassicCollectionCard("008", "33/181", "", "33-pikachu-zekrom-gx-holo-unlimited"),

        ClassicCollectionCard("028", "", "Zacian V", "138-zacian-v-holo-unlimited"),
        ClassicCollectionCard("012", "50/185", "Raikou", "50-raikou-holo-unlimited"),
        ClassicCollectionCard("026", "", "", "114-mew-vmax-holo-unlimited"),
        ClassicCollectionCard("027", "", "Arceus VSTAR", "123-arceus-vstar-holo-unlimited"),
        ClassicCollectionCard("030", "", "Magikarp", "203-magikarp-holo-unlimited")
    )

    /**
     * Maps each card's `tcgdexCardId` to its list index. `toMap` would keep the later index if two
     * ids collided. Every local id here from "001" to "030" appears once, so each card gets its
     * own index. This field must stay declared after `cards`, or initialization would see no list.
     */
    private val orderByCardId = cards.mapIndexed { index, card -> card.tcgdexCardId to index }.toMap()

    /**
     * Returns null for any id that does not match the `tcgdexCardId` of an entry above, so callers
     * must handle unknown cards.
     */
    fun orderOf(cardId: String): Int? = orderByCardId[cardId]
}

/*
 * Defines a fixed catalog of two card sets, each with its German and French card names. Each set's
 * names come from a text block that `definition` parses into numbered `Card` entries. `all` keeps
 * the sets in declaration order, and `byId` looks one up by its id. All parsing runs once, when
 * the object is first initialized.
 */
package de.ixmedor.app

object FrenchMcDonaldsSets {
    /**
     * `number` is the 1-based position within its own set, not a global key: for example, Glumanda
     * is card 4 in the 2018 set and card 9 in the 2019 set.
     */
    data class Card(
        val number: Int,
        val germanName: String,
        val frenchName: String
    )

    /**
     * `id` is the key matched by `byId`. `releaseDate` is kept as a plain year-month-day string,
     * and nothing here parses it.
     */
    data class SetDefinition(
        val id: String,
        val name: String,
        val releaseDate: String,
        val cards: List<Card>
    )

    /**
     * Both blocks currently hold 40 lines each, so each set gets cards numbered 1 to 40. The same
     * German name can appear in both sets under different numbers.
     */
    val all: List<SetDefinition> = listOf(
        definition("2018sm-fr", "McDonald's Collection 2018 (FR)", "2018-06-13", """
                Vegimak|Feuillajou
                Frubberl|Croquine
                Reißlaus|Sovkipou
                Glumanda|Salamèche
                Fukano|Caninos
                Qurtel|Chartor
                Grillmak|Flamajou
                Alola-Sandan|Sabelette d'Alola
                Alola-Vulpix|Goupix d'Alola
                Enton|Psykokwak
                Quapsel|Ptitard
                Botogel|Cadoizo
                Wingull|Goélise
                Wailmer|Wailmer
                Sodamak|Flotajou
                Lusardin|Froussardine
                Pikachu|Pikachu
                Alola-Kleinstein|Racaillou d'Alola
                Lampi|Loupio
                Togedemaru|Togedemaru
                Flegmon|Ramoloss
                Machollo|Machoc
                Makuhita|Makuhita
                Riolu|Riolu
                Wuffels|Rocabot
                Pampuli|Tiboudet
                Kramurx|Cornèbre
                Sniebel|Farfuret
                Panzaeron|Airmure
                Piepi|Mélofée
                Trasla|Tarsal
                Dratini|Minidraco
                Viscora|Mucuscule
                Miniras|Bébécaille
                Mauzi|Miaouss
                Chaneira|Leveinard
                Evoli|Évoli
                Yorkleff|Ponchiot
                Dartiri|Passerouge
                Velursi|Nounourson
            """
        ),
        definition("2019sm-fr", "McDonald's Collection 2019 (FR)", "2019-10-30", """
                Bisasam|Bulbizarre
                Raupy|Chenipan
                Paras|Paras
                Knofensa|Chétiflor
                Alola-Kokowei|Noadkoko d'Alola
                Tangela|Saquedeneu
                Sichlor|Insécateur
                Pinsir|Scarabrute
                Glumanda|Salamèche
                Magmar|Magmar
                Lavados|Sulfura
                Alola-Sandan|Sabelette d'Alola
                Alola-Vulpix|Goupix d'Alola
                Flegmon|Ramoloss
                Seeper|Hypotrempe
                Sterndu|Stari
                Karpador|Magicarpe
                Lapras|Lokhlass
                Arktos|Artikodin
                Pikachu|Pikachu
                Alola-Raichu|Raichu d'Alola
                Alola-Kleinstein|Racaillou d'Alola
                Magnetilo|Magnéti
                Voltobal|Voltorbe
                Elektek|Élektek
                Zapdos|Électhor
                Nebulak|Fantominus
                Menki|Férosinge
                Onix|Onix
                Tragosso|Osselait
                Rihorn|Rhinocorne
                Alola-Mauzi|Miaouss d'Alola
                Alola-Digda|Taupiqueur d'Alola
                Alola-Digdri|Triopikeur d'Alola
                Pummeluff|Rondoudou
                Dratini|Minidraco
                Schlurp|Excelangue
                Chaneira|Leveinard
                Kangama|Kangourex
                Evoli|Évoli
            """
        )
    )

    /**
     * This is a linear scan that returns the first set whose id matches exactly, or null for an
     * unknown id. Duplicate ids would make any later entry unreachable.
     */
    fun byId(id: String): SetDefinition? = all.firstOrNull { it.id == id }

    // Each non-blank line is "germanName|frenchName"; cards are numbered from 1 in line order.
    private fun definition(id: String, name: String, date: String, block: String): SetDefinition =
        SetDefinition(
            id = id,
            name = name,
            releaseDate = date,
            cards = block.trimIndent().lineSequence()
                .filter(String::isNotBlank)
                .mapIndexed { index, line ->
                    val parts = line.split('|', limit = 2)
                    // `trimIndent` strips the shared leading indentation, and the filter drops the
                    // blank first and last lines of the raw string before indexing. So
                    // "Vegimak|Feuillajou" becomes Card(1, "Vegimak", "Feuillajou"). With limit 2,
                    // any further '|' stays inside the French name. A non-blank line without '|'
                    // leaves `parts` with one element, and `parts[1]` then fails object
                    // initialization.
                    Card(index + 1, parts[0], parts[1])
                }.toList()
        )
}

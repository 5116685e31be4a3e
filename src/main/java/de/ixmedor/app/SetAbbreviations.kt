package de.ixmedor.app

/**
 * Set codes (e.g. "BS" for base1) by set id, taken from the codes the Bisasam master set names
 * for its source sets. A set without a known code gets an empty list.
 */
object SetAbbreviations {
    /**
     * This inverts code → set ids. A set id listed under several codes gets all of them, in the
     * entries' order.
     */
    private val codesBySet: Map<String, List<String>> =
        BulbasaurMasterSet.SOURCE_SET_IDS.entries
            .flatMap { (code, setIds) -> setIds.map { setId -> setId to code } }
            .groupBy({ it.first }, { it.second })

    fun forSet(id: String): List<String> = codesBySet[id].orEmpty()
}

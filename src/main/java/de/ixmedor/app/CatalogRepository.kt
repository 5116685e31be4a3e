/*
 * Builds the card and set catalog from four JSON lists: localized cards, localized sets, source
 * cards and source sets. It keeps their raw text in app files for 24 hours and memoizes the parsed
 * result, and it loads per-card detail JSON with Cardmarket pricing. loadCatalog either reads
 * current files or fetches and rewrites them; parseCatalog then merges both languages into
 * CardItem rows, runs a fixed chain of steps that add or move promo cards, restores stored
 * attributes and derives SetItem rows with counts and sort order. Detail loading checks a memory
 * map, then a per-card file, then parallel network requests, and parses the chosen JSON into
 * image, price and attribute fields.
 */
package de.ixmedor.app

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the cache file locations, the in-memory detail maps and the memoized catalog; the memory
 * caches belong to this instance, while the files live under the Context's filesDir.
 */
class CatalogRepository(private val context: Context) {
    private val cardsDeCache = File(context.filesDir, "tcgdex-cards-de-v2.json")
    private val setsDeCache = File(context.filesDir, "tcgdex-sets-de-v2.json")
    private val cardsEnCache = File(context.filesDir, "tcgdex-cards-en-v2.json")
    private val setsEnCache = File(context.filesDir, "tcgdex-sets-en-v2.json")
    /**
     * Created at construction so readDetailJson can write detail files without creating the
     * directory first.
     */
    private val detailDir = File(context.filesDir, "tcgdex-details").apply { mkdirs() }
    internal val attributeCache = CardCatalogAttributeCache(File(context.filesDir, "cardcase-card-attributes-v1.json"))
    /**
     * Parsed detail results keyed by card id; an entry is only used when memoryDetailTimes also
     * holds a time for that id, and loadDetailsInternal writes both maps together.
     */
    internal val memoryDetails = ConcurrentHashMap<String, CardItem>()
    internal val memoryDetailTimes = ConcurrentHashMap<String, Long>()
    internal val thirtyYearsCardmarket = ThirtyYearsCardmarket(context)
    /**
     * 24 hours in milliseconds (24 × 60 × 60 × 1000 = 86,400,000); the same limit applies to the
     * catalog files, the detail files and the memory detail entries.
     */
    internal val maxAge = 24L * 60L * 60L * 1000L
    /**
     * Chunk size for loadDetailsBatch: each chunk's loads run concurrently and finish before the
     * next chunk starts, so at most 4 or 8 detail loads are in flight.
     */
    internal val detailBatchSize = if (DeviceCapabilities.hasLimitedMemory(context)) {
        4
    } else {
        8
    }
    /**
     * Parsed catalog memoized after the first read or fetch; while it is set, cache reads return
     * it without reading or parsing the files again, and a successful fetch replaces it.
     */
    private var parsedDiskCatalog: CatalogResult? = null

    /**
     * Returns what is on disk regardless of age, or null when any of the four files is missing or
     * when reading or parsing throws.
     */
    suspend fun loadCachedCatalog(): CatalogResult? = withContext(Dispatchers.IO) {
        val files = listOf(cardsDeCache, setsDeCache, cardsEnCache, setsEnCache)
        if (files.any { cache -> !cache.exists() }) return@withContext null
        runCatching {
            parsedDiskCatalog ?: parseCatalog(files.map(File::readText)).let { parsed ->
                CatalogResult(parsed.cards, parsed.sets, fromCache = true).also { parsedDiskCatalog = it }
            }
        }.getOrNull()
    }

    suspend fun loadCatalog(force: Boolean = false): CatalogResult = withContext(Dispatchers.IO) {
        val cacheFiles = listOf(cardsDeCache, setsDeCache, cardsEnCache, setsEnCache)
        val hasCompleteCache = cacheFiles.all { cache -> cache.exists() }
        // Age is taken from the oldest of the four files, so one old file makes the whole set
        // stale; files written 25 h and 1 h ago give an age of 25 h, above maxAge, so a fetch
        // follows.
        val cacheIsCurrent = hasCompleteCache && (System.currentTimeMillis() - cacheFiles.minOf { cache -> cache.lastModified() }) < maxAge
        if (!force && cacheIsCurrent) {
            return@withContext parsedDiskCatalog ?: parseCatalog(cacheFiles.map(File::readText)).let { parsed ->
                CatalogResult(parsed.cards, parsed.sets, fromCache = true).also { parsedDiskCatalog = it }
            }
        }

        // Reached when forced or when the cache is missing or stale. The fetched texts are written
        // to cacheFiles by position, so they must come in the order parseCatalog reads them:
        // localized cards, localized sets, source cards, source sets. If the fetch fails, the
        // error is rethrown only when some file is missing; otherwise the existing files are used
        // even if older than maxAge.
        runCatching {
            val fetched = loadRawCatalog(this@CatalogRepository)
            cacheFiles.zip(fetched).forEach { (cache, text) -> cache.writeText(text) }
            parseCatalog(fetched).let { parsed ->
                CatalogResult(parsed.cards, parsed.sets, fromCache = false).also {
                    // The memoized copy is marked as coming from disk, because the files were just
                    // written. The caller still gets fromCache = false for this fetch.
                    parsedDiskCatalog = it.copy(fromCache = true)
                }
            }
        }.getOrElse { error ->
            if (!hasCompleteCache) throw error
            parsedDiskCatalog ?: parseCatalog(cacheFiles.map(File::readText)).let { parsed ->
                CatalogResult(parsed.cards, parsed.sets, fromCache = true).also { parsedDiskCatalog = it }
            }
        }
    }

    /**
     * Single-card entry point; unlike loadDetailsBatch, it also writes the attribute cache to disk
     * after recording the card.
     */
    suspend fun loadDetails(card: CardItem, force: Boolean = false): CardItem =
        withContext(Dispatchers.IO) { loadDetailsInternal(force, card, persistAttributes = true) }

    internal suspend fun loadDetailsInternal(
        card: CardItem,
        force: Boolean,
        persistAttributes: Boolean
    ): CardItem = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val cached = memoryDetails[card.id]
        val cachedAt = memoryDetailTimes[card.id]
        // A memory hit is returned only when the call is not forced and the entry is younger than
        // maxAge; a forced call goes on to readDetailJson with force, which skips the detail file
        // age check.
        if (!force && cached != null && cachedAt != null && now - cachedAt < maxAge) {
            return@withContext cached
        }
        // When no matching detail JSON is available, the unchanged card is used. It is still
        // recorded and stored with the current time, so non-forced calls return it from memory
        // until maxAge passes.
        val details = readDetailJson(card, force)?.let { detailsJson -> parseDetails(card, detailsJson) } ?: card
        attributeCache.record(details)
        if (persistAttributes) attributeCache.persist()
        memoryDetails[card.id] = details
        memoryDetailTimes[card.id] = now
        details
    }

    suspend fun loadDetailsBatch(cards: List<CardItem>, limit: Int = 24): List<CardItem> = coroutineScope {
        // A negative limit becomes 0 and yields an empty list. For example, 30 cards with limit 24
        // and batch size 8 give three sequential chunks of 8. A card whose load throws comes back
        // unchanged in its place, and the result keeps the input order. Attributes are only
        // recorded in memory here, not persisted.
        cards.take(maxOf(limit, 0)).chunked(detailBatchSize).flatMap { chunk ->
            chunk.map { card ->
                async(Dispatchers.IO) {
                    runCatching { loadDetailsInternal(card, false, persistAttributes = false) }.getOrDefault(card)
                }
            }.awaitAll()
        }
    }

    /**
     * Reads raw by index: 0 localized cards, 1 localized sets, 2 source cards, 3 source sets.
     * Fewer than four entries throws, and malformed JSON throws from the parsers.
     */
    private fun parseCatalog(raw: List<String>): ParsedCatalog {
        val localizedCards = parseCards(raw[0])
        val localizedSets = parseSets(raw[1])
        val sourceCards = parseCards(raw[2])
        val sourceSets = parseSets(raw[3])
        // Cards are keyed by id over the union of both languages, so a card present in only one
        // list is still kept; cards rejected by ThirtyYearsCardSelection.isExcluded are dropped
        // after building.
        val cards = (localizedCards.keys + sourceCards.keys).mapNotNull { base ->
            val localizedCard = localizedCards[base]
            val sourceCard = sourceCards[base]
            val card = localizedCard ?: sourceCard ?: return@mapNotNull null
            val localId = card.optString("localId")
            // The set id is the card id with "-localId" stripped, so "base1-4" with localId "4"
            // gives "base1". If the id does not end with that suffix, for example when localId is
            // missing, the full id becomes the set id.
            val setId = base.removeSuffix("-$localId").ifBlank { base.substringBeforeLast('-', ("")) }
            val setMeta = localizedSets[setId]
            val sourceMeta = sourceSets[setId]
            // The source list's image base wins over the localized one; the image URL then tries
            // preferredMepUrl, that base plus "/low.webp", and lowResolutionUrl, in that order.
            val imageBase = sourceCard?.optString("image")?.takeIf(String::isNotBlank)
                ?: localizedCard?.optString("image")?.takeIf(String::isNotBlank)
            val localizedName = localizedCard?.optString("name")?.takeIf(String::isNotBlank)
            val sourceName = sourceCard?.optString("name")?.takeIf(String::isNotBlank)
            val name = localizedName ?: sourceName ?: base
            // Aliases are the names other than the display name, compared ignoring case. Localized
            // "Glurak" with source "Charizard" gives the name "Glurak" and the aliases
            // ["Charizard"]; names that match ignoring case give no alias.
            val names = listOfNotNull(localizedName, sourceName)
                .filterNot { it.equals(name, ignoreCase = true) }
                .distinct()
            // setOfficialCardCount takes the larger of the two declared official counts, or null
            // when neither set has one.
            CardItem(
                id = base,
                localId = localId,
                name = name,
                setId = setId,
                setName = setMeta?.name ?: sourceMeta?.name ?: setId,
                imageUrl = CardImageFallbacks.preferredMepUrl(setId, localId)
                    ?: imageBase?.let { "$it/low.webp" }
                    ?: CardImageFallbacks.lowResolutionUrl(setId, localId),
                setLogoUrl = setLogoCandidates(setId, setMeta, sourceMeta).firstOrNull(),
                setAliases = SetAbbreviations.forSet(setId),
                nameAliases = names,
                setReleaseDate = setMeta?.releaseDate ?: sourceMeta?.releaseDate ?: SetReleaseDates.forSet(setId),
                setOfficialCardCount = listOfNotNull(setMeta?.officialCardCount, sourceMeta?.officialCardCount).maxOrNull()
            ).indexedForSearch()
        }.filterNot(ThirtyYearsCardSelection::isExcluded)
        // Order matters here. The classic collection is rebuilt first, each addMissing step then
        // checks numbers already present in the list so far, and the radiant split runs last so it
        // sees every bw11 card. Each addMissing step returns its input list when it has nothing to
        // add.
        val withClassicCollection = applyClassicCollection(cards, localizedSets, sourceSets)
        val withPromotions = addMissingMepPromos(withClassicCollection, localizedSets, sourceSets)
        val withPocketPromotions = addMissingPocketPromos(withPromotions, localizedSets, sourceSets)
        val with2013Promotions = addMissingMcDonalds2013(withPocketPromotions, localizedSets, sourceSets)
        val withFrenchPromotions = addMissingFrenchMcDonalds(with2013Promotions, localizedSets, sourceSets)
        val withTrainerKits = addMissingSmTrainerKitEnergies(withFrenchPromotions, localizedSets, sourceSets)
        val withPlayPromotions = addMissingWPromos(withTrainerKits, localizedSets, sourceSets)
        val separatedCards = separateRadiantCollection(withPlayPromotions, localizedSets, sourceSets)
        // separateRadiantCollection hands back the same list when nothing was moved
        val radiantSeparated = separatedCards !== withPlayPromotions
        // Stored attributes are restored on every card. BulbasaurMasterSet then builds extra cards
        // from the restored list, and these are restored too. Sorting is by set id, then
        // numberPart, then the raw localId, so "2" sorts before "10", "1a" before "1b", and
        // localIds without digits go last in their set.
        val displayCards = separatedCards
            .map(attributeCache::restore)
            .let { attributedCards ->
                attributedCards + BulbasaurMasterSet.cardsFrom(attributedCards).map { card -> attributeCache.restore(card) }
            }
            .sortedWith(
            compareBy<CardItem> { card -> card.setId }
                .thenBy { card -> numberPart(card.localId) }
                .thenBy { card -> card.localId }
        )
        // Counts every display card per set id, including cards that were added or moved.
        val countsBySet = displayCards.groupingBy { card -> card.setId }.eachCount()
        // Set ids come from both set lists and from the cards, so a set known only through added
        // cards still gets a row. Names and release dates use fixed values for the special sets,
        // then localized, then source, then the id or SetReleaseDates. The result lists dated sets
        // first, newest first by comparing releaseDate strings, then sorts by lowercase name.
        val sets = (sourceSets.keys + localizedSets.keys + countsBySet.keys).map { id ->
            val de = localizedSets[id]
            val en = sourceSets[id]
            val logos = if (id == BulbasaurMasterSet.SET_ID) emptyList() else setLogoCandidates(id, de, en)
            SetItem(
                id = id,
                name = when (id) {
                    BulbasaurMasterSet.SET_ID -> BulbasaurMasterSet.NAME
                    McDonalds2013.SET_ID -> McDonalds2013.SET_NAME
                    else -> FrenchMcDonaldsSets.byId(id)?.name ?: de?.name ?: en?.name ?: id
                },
                logoUrl = logos.firstOrNull(),
                releaseDate = when (id) {
                    McDonalds2013.SET_ID -> McDonalds2013.RELEASE_DATE
                    else -> FrenchMcDonaldsSets.byId(id)?.releaseDate ?: de?.releaseDate ?: en?.releaseDate ?: SetReleaseDates.forSet(id)
                },
                visibleCardCount = when {
                    id == BulbasaurMasterSet.SET_ID -> BulbasaurMasterSet.CARD_COUNT
                    // After the radiant split, bw11 uses only its counted cards, so a larger
                    // declared count does not override the reduced number; "30th" also uses
                    // counted cards only. Every other set takes the largest of the two declared
                    // counts and the counted cards.
                    id == "bw11" && radiantSeparated -> countsBySet[id] ?: 0
                    id == "30th" -> countsBySet[id] ?: 0
                    else -> maxOf(
                        de?.cardCount ?: 0,
                        en?.cardCount ?: 0,
                        countsBySet[id] ?: 0
                    )
                },
                logoUrls = logos
            )
        }.sortedWith(
            compareBy<SetItem> { set -> set.releaseDate == null }
                .thenByDescending { set -> set.releaseDate }
                .thenBy { set -> set.name.lowercase() }
        )
        return ParsedCatalog(displayCards, sets)
    }

    /**
     * Adds MEP promos from MepPromoSupplements whose number has no mep card yet. Numbers compare
     * as integers, so an existing "005" matches 5. Added cards get a three-digit localId, so 5
     * becomes "005" with id "mep-005", and they get no image URL.
     */
    private fun addMissingMepPromos(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        val existing = cards.asSequence()
            .filter { card -> card.setId == "mep" }
            .mapNotNull { card -> card.localId.toIntOrNull() }
            .toSet()
        val missing = MepPromoSupplements.cards.filterNot { card -> card.number in existing }
        if (missing.isEmpty()) return cards
        val de = localizedSets["mep"]
        val en = sourceSets["mep"]
        val setName = de?.name ?: en?.name ?: "MEP Black Star Promos"
        val logoUrl = setLogoCandidates("mep", de, en).firstOrNull()
        val releaseDate = de?.releaseDate ?: en?.releaseDate ?: SetReleaseDates.forSet("mep")
        val abbreviations = SetAbbreviations.forSet("mep")
        return cards + missing.map { card ->
            val localId = card.number.toString().padStart(3, '0')
            CardItem(
                id = "mep-$localId",
                localId = localId,
                name = card.germanName,
                setId = "mep",
                setName = setName,
                imageUrl = null,
                setLogoUrl = logoUrl,
                setAliases = abbreviations,
                nameAliases = listOf(card.englishName),
                setReleaseDate = releaseDate
            ).indexedForSearch()
        }
    }

    /**
     * Existing P-A cards are matched ignoring the case of the set id. Added cards always use
     * "P-A", a three-digit localId, the pocketPromoUrl image and an official count of 117.
     */
    private fun addMissingPocketPromos(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        val existing = cards.asSequence()
            .filter { card -> card.setId.equals("P-A", ignoreCase = true) }
            .mapNotNull { card -> card.localId.toIntOrNull() }
            .toSet()
        val missing = PocketPromoSupplements.cards.filterNot { card -> card.number in existing }
        if (missing.isEmpty()) return cards
        val de = localizedSets["P-A"]
        val en = sourceSets["P-A"]
        val setName = de?.name ?: en?.name ?: "PROMO-A"
        val logoUrl = setLogoCandidates("P-A", de, en).firstOrNull()
        val releaseDate = de?.releaseDate ?: en?.releaseDate ?: SetReleaseDates.forSet("P-A")
        val abbreviations = SetAbbreviations.forSet("P-A")
        return cards + missing.map { card ->
            val localId = card.number.toString().padStart(3, '0')
            CardItem(
                id = "P-A-$localId",
                localId = localId,
                name = card.germanName,
                setId = "P-A",
                setName = setName,
                imageUrl = CardImageFallbacks.pocketPromoUrl("P-A", localId),
                setLogoUrl = logoUrl,
                setAliases = abbreviations,
                nameAliases = listOf(card.englishName).filterNot { alias -> alias.equals(card.germanName, ignoreCase = true) },
                setReleaseDate = releaseDate,
                setOfficialCardCount = 117
            ).indexedForSearch()
        }
    }

    /**
     * LocalIds here are not padded: number 7 gives localId "7" and an id of McDonalds2013.SET_ID,
     * a hyphen and 7. Aliases keep the French and English names that differ from the German one,
     * without duplicates, and the official count is fixed at 12.
     */
    private fun addMissingMcDonalds2013(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        val existing = cards.asSequence()
            .filter { card -> card.setId == McDonalds2013.SET_ID }
            .mapNotNull { card -> card.localId.toIntOrNull() }
            .toSet()
        val missing = McDonalds2013.cards.filterNot { card -> card.number in existing }
        if (missing.isEmpty()) return cards
        val logoUrl = setLogoCandidates(
            McDonalds2013.SET_ID,
            localizedSets[McDonalds2013.SET_ID],
            sourceSets[McDonalds2013.SET_ID]
        ).firstOrNull()
        val abbreviations = SetAbbreviations.forSet(McDonalds2013.SET_ID)
        return cards + missing.map { card ->
            CardItem(
                id = "${McDonalds2013.SET_ID}-${card.number}",
                localId = card.number.toString(),
                name = card.germanName,
                setId = McDonalds2013.SET_ID,
                setName = McDonalds2013.SET_NAME,
                imageUrl = null,
                setLogoUrl = logoUrl,
                setAliases = abbreviations,
                nameAliases = listOf(card.frenchName, card.englishName).filterNot { alias ->
                    alias.equals(card.germanName, ignoreCase = true)
                }.distinct(),
                setReleaseDate = McDonalds2013.RELEASE_DATE,
                setOfficialCardCount = 12
            ).indexedForSearch()
        }
    }

    private fun addMissingFrenchMcDonalds(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        // Each French set is checked only against the input cards with its own id. Missing cards
        // get an unpadded localId, their French name as the only possible alias and an official
        // count of 40, and the additions of all sets are appended in one step.
        val additions = FrenchMcDonaldsSets.all.flatMap { set ->
            val existing = cards.asSequence()
                .filter { card -> card.setId == set.id }
                .mapNotNull { card -> card.localId.toIntOrNull() }
                .toSet()
            val logoUrl = setLogoCandidates(
                set.id,
                localizedSets[set.id],
                sourceSets[set.id]
            ).firstOrNull()
            val abbreviations = SetAbbreviations.forSet(set.id)
            set.cards
                .filterNot { card -> card.number in existing }
                .map { card ->
                    CardItem(
                        id = "${set.id}-${card.number}",
                        localId = card.number.toString(),
                        name = card.germanName,
                        setId = set.id,
                        setName = set.name,
                        imageUrl = null,
                        setLogoUrl = logoUrl,
                        setAliases = abbreviations,
                        nameAliases = listOf(card.frenchName)
                            .filterNot { alias -> alias.equals(card.germanName, ignoreCase = true) },
                        setReleaseDate = set.releaseDate,
                        setOfficialCardCount = 40
                    ).indexedForSearch()
                }
        }
        return if (additions.isEmpty()) cards else cards + additions
    }

    private fun addMissingSmTrainerKitEnergies(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        // Presence is keyed by the pair of set id and number, so an existing ("tk-sm-l", 3) does
        // not hide ("tk-sm-r", 3). Added cards get an official count of 30.
        val existing = cards.asSequence()
            .filter { card -> card.setId == "tk-sm-l" || card.setId == "tk-sm-r" }
            .mapNotNull { card -> card.localId.toIntOrNull()?.let { card.setId to it } }
            .toSet()
        val additions = SmTrainerKitSupplements.cards
            .filterNot { card -> (card.setId to card.number) in existing }
            .map { card ->
                val localized = localizedSets[card.setId]
                val source = sourceSets[card.setId]
                CardItem(
                    id = "${card.setId}-${card.number}",
                    localId = card.number.toString(),
                    name = card.germanName,
                    setId = card.setId,
                    setName = localized?.name ?: source?.name ?: card.setId,
                    imageUrl = null,
                    setLogoUrl = setLogoCandidates(card.setId, localized, source).firstOrNull(),
                    setAliases = SetAbbreviations.forSet(card.setId),
                    nameAliases = listOf(card.englishName),
                    setReleaseDate = localized?.releaseDate ?: source?.releaseDate
                        ?: SetReleaseDates.forSet(card.setId),
                    setOfficialCardCount = 30
                ).indexedForSearch()
            }
        return if (additions.isEmpty()) cards else cards + additions
    }

    private fun addMissingWPromos(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        val existing = cards.filter { card -> card.setId == WPromotionalCards.SET_ID }
        // A promo counts as present when any W card matches it by ordinal as localId, by printed
        // number, or by its English or German name ignoring case. A card with a different localId
        // but the same name therefore still blocks a duplicate.
        val missing = WPromotionalCards.cards.filterNot { promo ->
            existing.any { card ->
                card.localId == promo.ordinal.toString() ||
                    card.printedNumber == promo.originalNumber ||
                    card.name.equals(promo.englishName, ignoreCase = true) ||
                    card.name.equals(promo.germanName, ignoreCase = true)
            }
        }
        if (missing.isEmpty()) return cards

        val localized = localizedSets[WPromotionalCards.SET_ID]
        val source = sourceSets[WPromotionalCards.SET_ID]
        val displayName = localized?.name ?: source?.name ?: "W Promotional"
        val logo = setLogoCandidates(WPromotionalCards.SET_ID, localized, source).firstOrNull()
        val abbreviations = SetAbbreviations.forSet(WPromotionalCards.SET_ID)
        val releaseDate = localized?.releaseDate ?: source?.releaseDate ?: SetReleaseDates.forSet(WPromotionalCards.SET_ID)
        // Added cards carry the original set and number as printedNumber and sourceReference
        // (original set, a space, original number), and the original set name as a second alias
        // for search.
        return cards + missing.map { promo ->
            CardItem(
                id = "${WPromotionalCards.SET_ID}-${promo.ordinal}",
                localId = promo.ordinal.toString(),
                name = promo.germanName,
                setId = WPromotionalCards.SET_ID,
                setName = displayName,
                imageUrl = null,
                setLogoUrl = logo,
                setAliases = abbreviations,
                nameAliases = listOf(promo.englishName, promo.originalSet),
                setReleaseDate = releaseDate,
                setOfficialCardCount = WPromotionalCards.CARD_COUNT,
                printedNumber = promo.originalNumber,
                sourceReference = "${promo.originalSet} ${promo.originalNumber}",
                artist = "W-Stempel",
                rarity = "W"
            ).indexedForSearch()
        }
    }

    /**
     * Moves bw11 cards numbered RC1 to RC25 into the "rc" set and keeps their ids. It runs only
     * when no rc card exists and exactly 25 candidates match; otherwise it returns the same list
     * instance, which parseCatalog detects by identity.
     */
    private fun separateRadiantCollection(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        if (cards.any { card -> card.setId == "rc" }) return cards
        val candidates = cards.filter { card ->
            card.setId == "bw11" && RADIANT_COLLECTION_NUMBER.matches(card.localId)
        }
        // A partial match, such as 24 cards, leaves every card in bw11, so the set is never split
        // halfway.
        if (candidates.size != 25) return cards
        val localized = localizedSets["rc"]
        val source = sourceSets["rc"]
        val displayName = localized?.name ?: source?.name ?: "Radiant Collection"
        val logo = setLogoCandidates("rc", localized, source).firstOrNull()
        val releaseDate = localized?.releaseDate ?: source?.releaseDate ?: SetReleaseDates.forSet("rc")
        val abbreviations = SetAbbreviations.forSet("rc")
        // Candidates are looked up by id in a hash set; moved cards stay at their positions in the
        // list and are re-indexed with the rc set fields.
        val candidateIds = candidates.map(CardItem::id).toHashSet()
        return cards.map { card ->
            if (!candidateIds.contains(card.id)) return@map card
            card.copy(
                setId = "rc",
                setName = displayName,
                setLogoUrl = logo,
                setAliases = abbreviations,
                setReleaseDate = releaseDate,
                setOfficialCardCount = 25
            ).indexedForSearch()
        }
    }

    /**
     * Always rebuilds the "30th-c" set from ClassicCollection.cards: existing 30th-c cards are
     * removed and one card is added per entry. Name, set name, logo, prices, release date and
     * official count come from an existing card with the same id when there is one. Image URL,
     * localId and printed number always come from the entry, and existing 30th-c cards whose id is
     * not listed are dropped.
     */
    private fun applyClassicCollection(
        cards: List<CardItem>,
        localizedSets: Map<String, SetMeta>,
        sourceSets: Map<String, SetMeta>
    ): List<CardItem> {
        val existingById = cards.filter { it.setId == "30th-c" }.associateBy(CardItem::id)
        val localized = localizedSets["30th-c"]
        val source = sourceSets["30th-c"]
        val setName = localized?.name ?: source?.name ?: "30 Jahre: Klassische Sammlung"
        val setLogoUrl = setLogoCandidates("30th-c", localized, source).firstOrNull()
        val releaseDate = localized?.releaseDate
            ?: source?.releaseDate
            ?: SetReleaseDates.forSet("30th-c")
        val abbreviations = SetAbbreviations.forSet("30th-c")
        val classicCards = ClassicCollection.cards.map { entry ->
            val existing = existingById[entry.tcgdexCardId]
            CardItem(
                id = entry.tcgdexCardId,
                localId = entry.tcgdexLocalId,
                name = existing?.name ?: entry.englishName,
                setId = "30th-c",
                setName = existing?.setName ?: setName,
                imageUrl = entry.imageUrl,
                setLogoUrl = existing?.setLogoUrl ?: setLogoUrl,
                cardmarketProductId = existing?.cardmarketProductId,
                trendPrice = existing?.trendPrice,
                avg1 = existing?.avg1,
                avg7 = existing?.avg7,
                avg30 = existing?.avg30,
                lowPrice = existing?.lowPrice,
                priceUpdated = existing?.priceUpdated,
                setAliases = abbreviations,
                nameAliases = listOf(entry.englishName),
                setReleaseDate = existing?.setReleaseDate ?: releaseDate,
                setOfficialCardCount = existing?.setOfficialCardCount
                    ?: listOfNotNull(localized?.officialCardCount, source?.officialCardCount).maxOrNull(),
                printedNumber = entry.printedNumber
            ).indexedForSearch()
        }
        return cards.filterNot { it.setId == "30th-c" } + classicCards
    }

    /**
     * Logo and symbol paths get ".webp" appended unless they already end with it. With a cardCount
     * object, the count is the larger of total and official, so total 120 and official 102 give
     * 120 with official 102; a missing or non-positive official becomes null. Without the object,
     * a plain cardCount number is read, or 0. A set without "id" makes getString throw, which
     * fails the whole parse.
     */
    private fun parseSets(raw: String): Map<String, SetMeta> {
        val result = linkedMapOf<String, SetMeta>()
        val array = JSONArray(raw)
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            val id = item.getString("id")
            val logo = item.optString("logo").takeIf(String::isNotBlank)?.let { if (it.endsWith(".webp")) it else "$it.webp" }
            val symbol = item.optString("symbol").takeIf(String::isNotBlank)?.let { if (it.endsWith(".webp")) it else "$it.webp" }
            val countObject = item.optJSONObject("cardCount")
            val official = countObject?.optInt("official")?.takeIf { it > 0 }
            val totalFromCount = countObject
                ?.let { count -> maxOf(count.optInt("total"), count.optInt("official")) }
                ?: item.optInt("cardCount")
            result[id] = SetMeta(
                name = item.optString("name", id),
                logo = logo,
                symbol = symbol,
                releaseDate = item.optString("releaseDate").takeIf(String::isNotBlank) ?: SetReleaseDates.forSet(id),
                cardCount = totalFromCount,
                officialCardCount = official
            )
        }
        return result
    }

    /**
     * Candidates are passed in the order source logo, localized logo, source symbol, localized
     * symbol, with nulls skipped; callers pass the localized set as deSet and the source set as
     * enSet.
     */
    private fun setLogoCandidates(setId: String, deSet: SetMeta?, enSet: SetMeta?): List<String> = SetLogoFallbacks.candidates(
        setId,
        listOfNotNull(
            enSet?.logo,
            deSet?.logo,
            enSet?.symbol,
            deSet?.symbol
        )
    )

    /**
     * Maps each card id to its raw object in list order. A repeated id keeps the later object, and
     * an item without "id" throws.
     */
    private fun parseCards(raw: String): Map<String, JSONObject> {
        val result = linkedMapOf<String, JSONObject>()
        val array = JSONArray(raw)
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            result[item.getString("id")] = item
        }
        return result
    }

    /**
     * The product id and every price field fall back to the card's current values when the JSON
     * lacks them. The product id tries pricing idProduct first, then thirdParty.cardmarket, and
     * ignores values of 0 or below.
     */
    internal fun parseDetails(card: CardItem, json: JSONObject): CardItem {
        val pricing = cardmarketPricing(json)
        val cardmarketProductId = pricing?.optInt("idProduct")?.takeIf { it > 0 }
            ?: json.optJSONObject("thirdParty")?.optInt("cardmarket")?.takeIf { it > 0 }
            ?: card.cardmarketProductId
        // apiImage adds "/high.webp" to the detail image base; upgradedImage is null when the card
        // has no image URL.
        val apiImage = json.optString("image").takeIf(String::isNotBlank)?.let { "$it/high.webp" }
        val upgradedImage = card.imageUrl?.replace("/low.webp", "/high.webp")

        // Image sources only count when the catalog already shows their URL for this card
        val pokezentrumImage = PokezentrumCardImages.imageUrl(card.setId, card.localId)?.takeIf { url -> url == card.imageUrl }
        val bulbagardenImage = BulbagardenCardImages.imageUrl(card.setId, card.localId)?.takeIf { url -> url == card.imageUrl }
        val pokemonCardIoImage = PokemonCardIoImages.imageUrl(card.setId, card.localId)?.takeIf { url -> url == card.imageUrl }
        val pokemonTcgImage = PokemonTcgCardImages.imageUrl(card.setId, card.localId)?.takeIf { url -> url == card.imageUrl }
        val pocketPromoImage = CardImageFallbacks.pocketPromoUrl(card.setId, card.localId)?.takeIf { url -> url == card.imageUrl }

        // preferredMepUrl wins outright. After it come the matched image sources, then the API
        // image, then PokemonTcgCardImages, and last the current URL with "/low.webp" changed to
        // "/high.webp".
        val finalImage = CardImageFallbacks.preferredMepUrl(card.setId, card.localId, true)
            ?: pokezentrumImage
            ?: bulbagardenImage
            ?: pokemonCardIoImage
            ?: pocketPromoImage
            ?: apiImage
            ?: pokemonTcgImage
            ?: upgradedImage

        // Returns the value of the first key that is positive and not NaN; optDouble gives NaN for
        // a missing key. For example, {"trend": 0, "avg": 3.5} skips trend and yields 3.5 for
        // trendPrice. With no pricing object, every call yields null.
        fun price(vararg keys: String): Double? = keys.firstNotNullOfOrNull { key ->
            pricing?.optDouble(key)?.takeIf { price -> !price.isNaN() && price > 0.0 }
        }

        val trendPrice = price("trend", "trendPrice", "trend-holo", "avg", "avg-holo") ?: card.trendPrice
        val avg1 = price("avg1", "avg1Day", "avg1-holo") ?: card.avg1
        val avg7 = price("avg7", "avg7Days", "avg7-holo") ?: card.avg7
        val avg30 = price("avg30", "avg30Days", "avg30-holo") ?: card.avg30
        val lowPrice = price("low", "lowPrice", "low-holo") ?: card.lowPrice
        val priceUpdated = pricing?.optString("updated")?.takeIf(String::isNotBlank) ?: card.priceUpdated

        return CardCatalogAttributeRules.apply(
            card = card.copy(
                imageUrl = finalImage,
                cardmarketProductId = cardmarketProductId,
                trendPrice = trendPrice,
                avg1 = avg1,
                avg7 = avg7,
                avg30 = avg30,
                lowPrice = lowPrice,
                priceUpdated = priceUpdated
            ),
            attributes = CardCatalogAttributeRules.parse(json)
        )
    }

    /**
     * The product id is always replaced, while each price field keeps its old value when the guide
     * price has none.
     */
    internal fun CardItem.withCardmarketPrice(price: CardmarketGuidePrice): CardItem = copy(
        cardmarketProductId = price.productId,
        trendPrice = price.trend ?: trendPrice,
        avg1 = price.avg1 ?: avg1,
        avg7 = price.avg7 ?: avg7,
        avg30 = price.avg30 ?: avg30,
        lowPrice = price.low ?: lowPrice,
        priceUpdated = price.updated ?: priceUpdated
    )

    /**
     * The root pricing.cardmarket object is used when it has a usable price. Otherwise variants of
     * type "normal" are tried first, then the rest in array order, and the first usable one wins.
     * Failing that, the root object is returned even without usable prices, then the first variant
     * pricing. Example: variants [holo usable, normal unusable] give the order [1, 0], so the holo
     * pricing is returned.
     */
    private fun cardmarketPricing(json: JSONObject): JSONObject? {
        val rootPricing = json.optJSONObject("pricing")?.optJSONObject("cardmarket")
        if (rootPricing != null && hasUsableCardmarketPrice(rootPricing)) return rootPricing
        val variants = json.optJSONArray("variants_detailed") ?: return rootPricing
        val preferredIndexes = mutableListOf<Int>()
        for (index in 0 until variants.length()) {
            if (variants.optJSONObject(index)?.optString("type").orEmpty().equals("normal", ignoreCase = true)) {
                preferredIndexes += index
            }
        }
        for (index in 0 until variants.length()) {
            if (index !in preferredIndexes) preferredIndexes += index
        }
        val variantPricing = preferredIndexes.mapNotNull { index ->
            variants.optJSONObject(index)
                ?.optJSONObject("pricing")
                ?.optJSONObject("cardmarket")
        }
        return variantPricing.firstOrNull { market -> hasUsableCardmarketPrice(market) }
            ?: rootPricing
            ?: variantPricing.firstOrNull()
    }

    /**
     * Both language card endpoints are requested in parallel, and null results are dropped. For
     * sets outside THIRTY_YEARS_SET_IDS, or when the best response already has a usable price,
     * that response is returned. Otherwise the set/localId endpoints are fetched too and the best
     * of all responses wins; no response at all throws IOException.
     */
    private suspend fun fetchBestDetailRaw(card: CardItem, bypassCache: Boolean): String = coroutineScope {
        suspend fun fetch(requests: List<String>): List<String> = requests
            .map { request -> async(Dispatchers.IO) { fetchRawOrNull(this@CatalogRepository, request, bypassCache) } }
            .awaitAll()
            .filterNotNull()

        val cardId = pathSegment(card.id)
        val cardResponses = fetch(
            listOf("$tcgdexUrl/v2/de/cards/$cardId", "$tcgdexUrl/v2/en/cards/$cardId")
        )
        val bestCardResponse = selectBestDetailRaw(cardResponses)
        // && binds tighter than ||, so the early return happens for any set outside the list, or
        // for a priced response in a listed set.
        if (card.setId !in THIRTY_YEARS_SET_IDS || bestCardResponse != null && hasUsableCardmarketPrice(bestCardResponse)) {
            return@coroutineScope bestCardResponse ?: throw IOException("TCGdex ist derzeit nicht erreichbar")
        }
        val setId = pathSegment(card.setId)
        val localId = pathSegment(card.localId)
        val setResponses = fetch(
            listOf(
                "$tcgdexUrl/v2/de/sets/$setId/$localId",
                "$tcgdexUrl/v2/en/sets/$setId/$localId"
            )
        )
        selectBestDetailRaw(cardResponses + setResponses)
            ?: throw IOException("TCGdex ist derzeit nicht erreichbar")
    }

    /**
     * Picks the maximum under CardmarketUpdatedThenComparator, which receives this repository and
     * a key ranking responses with a usable Cardmarket price (1) above those without (0); an empty
     * list gives null.
     */
    private fun selectBestDetailRaw(responses: List<String>): String? = responses.maxWithOrNull(
        CardmarketUpdatedThenComparator<String>(compareBy { raw -> if (hasUsableCardmarketPrice(raw as String)) 1 else 0 }, this)
    )

    /**
     * Parse errors count as no usable price, so a malformed response ranks as unpriced instead of
     * throwing.
     */
    private fun hasUsableCardmarketPrice(raw: String): Boolean = runCatching {
        cardmarketPricing(JSONObject(raw))?.let { market -> hasUsableCardmarketPrice(market) } == true
    }.getOrDefault(false)

    /**
     * True when any listed key holds a positive number; missing keys read as NaN and are skipped.
     */
    private fun hasUsableCardmarketPrice(market: JSONObject): Boolean = listOf(
        "avg", "low", "trend", "avg1", "avg7", "avg30",
        "avg-holo", "low-holo", "trend-holo", "avg1-holo", "avg7-holo", "avg30-holo",
        "lowPrice", "trendPrice", "avg1Day", "avg7Days", "avg30Days"
    ).any { key ->
        val value = market.optDouble(key)
        !value.isNaN() && value > 0.0
    }

    /**
     * The file name replaces every character other than letters, digits, '.', '_' and '-' with
     * '_', so "sv 1/5" becomes "sv_1_5.json". The file is refetched when forced, missing,
     * unreadable, or at least maxAge old, and a failed fetch keeps the old text.
     */
    internal suspend fun readDetailJson(card: CardItem, force: Boolean): JSONObject? {
        val cache = File(detailDir, card.id.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".json")
        var raw = if (cache.exists()) runCatching(cache::readText).getOrNull() else null
        val needsRefresh = force || raw == null || System.currentTimeMillis() - cache.lastModified() >= maxAge
        if (needsRefresh) {
            val fetched = runCatching {
                fetchBestDetailRaw(card, force).also { text -> cache.writeText(text) }
            }.getOrNull()
            if (fetched != null) {
                raw = fetched
            }
        }
        // The result is null when the text does not parse or its "id" differs from card.id, so a
        // file holding another card's JSON is never returned for this card.
        return raw?.let { source -> runCatching { JSONObject(source) }.getOrNull() }?.takeIf { json -> json.optString("id") == card.id }
    }

    /**
     * Encodes one path segment: URLEncoder turns spaces into "+", which is then replaced by "%20",
     * so "a b/1" becomes "a%20b%2F1".
     */
    private fun pathSegment(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20")

    /**
     * Parses the selected pricing's "updated" value with Instant.parse; a missing or unparseable
     * value gives Long.MIN_VALUE, the smallest possible Long.
     */
    internal fun cardmarketUpdatedAt(json: String): Long = runCatching {
        val root = JSONObject(json)
        val pricing = cardmarketPricing(root)

        Instant.parse(pricing?.optString("updated").orEmpty()).toEpochMilli()
    }.getOrDefault(Long.MIN_VALUE)

    /**
     * Blocking GET with a 12 s connect timeout and a 30 s read timeout; bypassCache turns off
     * HttpURLConnection caching. A status outside 200..299 throws IOException with the code, and
     * the connection is disconnected in every case.
     */
    internal fun get(address: String, bypassCache: Boolean = false): String {
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 12_000
            connection.readTimeout = 30_000
            connection.useCaches = !bypassCache
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "CardCase-Android")
            if (connection.responseCode !in 200..299) throw IOException("TCGdex HTTP ${connection.responseCode}")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /**
         * Must match the whole localId, ignoring case, so "RC1" to "RC25" and "rc7" match but
         * "RC0", "RC01" and "RC26" do not.
         */
        private val RADIANT_COLLECTION_NUMBER = Regex(
            "RC(?:[1-9]|1[0-9]|2[0-5])",
            RegexOption.IGNORE_CASE
        )
        /**
         * Sets whose detail lookups also query the set/localId endpoints when the card endpoints
         * return no usable price.
         */
        internal val THIRTY_YEARS_SET_IDS = setOf("30th", "30th-c")

        /** TCGdex address of every request, set by the system property cardcase.tcgdex.url. */
        internal val tcgdexUrl: String
            get() = System.getProperty("cardcase.tcgdex.url", "https://api.tcgdex.net")

        /**
         * Fixed list of four base1 cards with fixed trend prices, indexed for search the same way
         * as catalog cards.
         */
        val offlineCards = listOf(
            CardItem(
                id = "base1-4",
                localId = "4",
                name = "Glurak",
                setId = "base1",
                setName = "Basis",
                imageUrl = "https://assets.tcgdex.net/en/base/base1/4/low.webp",
                setLogoUrl = "https://assets.tcgdex.net/en/base/base1/logo.webp",
                trendPrice = 55.0,
                setAliases = SetAbbreviations.forSet("base1"),
                setReleaseDate = SetReleaseDates.forSet("base1")
            ),
            CardItem(
                id = "base1-58",
                localId = "58",
                name = "Pikachu",
                setId = "base1",
                setName = "Basis",
                imageUrl = "https://assets.tcgdex.net/en/base/base1/58/low.webp",
                setLogoUrl = "https://assets.tcgdex.net/en/base/base1/logo.webp",
                trendPrice = 8.0,
                setAliases = SetAbbreviations.forSet("base1"),
                setReleaseDate = SetReleaseDates.forSet("base1")
            ),
            CardItem(
                id = "base1-15",
                localId = "15",
                name = "Bisaflor",
                setId = "base1",
                setName = "Basis",
                imageUrl = "https://assets.tcgdex.net/en/base/base1/15/low.webp",
                setLogoUrl = "https://assets.tcgdex.net/en/base/base1/logo.webp",
                trendPrice = 22.0,
                setAliases = SetAbbreviations.forSet("base1"),
                setReleaseDate = SetReleaseDates.forSet("base1")
            ),
            CardItem(
                id = "base1-2",
                localId = "2",
                name = "Turtok",
                setId = "base1",
                setName = "Basis",
                imageUrl = "https://assets.tcgdex.net/en/base/base1/2/low.webp",
                setLogoUrl = "https://assets.tcgdex.net/en/base/base1/logo.webp",
                trendPrice = 18.0,
                setAliases = SetAbbreviations.forSet("base1"),
                setReleaseDate = SetReleaseDates.forSet("base1")
            )
        ).map(CardItem::indexedForSearch)

        val offlineSets = listOf(
            SetItem(
                "base1",
                "Basis",
                "https://assets.tcgdex.net/en/base/base1/logo.webp",
                SetReleaseDates.forSet("base1"),
                102
            )
        )

        /**
         * Returns the first run of digits as an Int, so "RC12" gives 12 and "TG05" gives 5. No
         * digits, or a run too large for Int, gives Int.MAX_VALUE, so such ids sort last.
         */
        fun numberPart(value: String): Int = Regex("\\d+").find(value)?.value?.toIntOrNull() ?: Int.MAX_VALUE
    }
}

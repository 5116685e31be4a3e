/*
 * Runs CatalogRepository against the TCGdex stub in the test application's files directory, where
 * the catalog is cached as four JSON files for cards and sets in German and English. The tests
 * cover merging the languages, reading the cache when it is current or when the server fails, the
 * supplement lists that fill gaps, moving a full RC run into its own set, detail loading, and
 * search through CatalogSearchQuery. tcgdex.start can serve custom JSON, and stub.close cuts the
 * server off partway through a test.
 */
package de.ixmedor.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CatalogRepositoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @get:Rule
    val tcgdex = TcgdexStubRule()

    /**
     * These are the cache files the repository must write, and all four have to exist for the
     * cache to count as complete.
     */
    private fun cacheFiles() = listOf("cards-de", "sets-de", "cards-en", "sets-en")
        .map { File(context.filesDir, "tcgdex-$it-v2.json") }

    @Test
    fun loadMergesLanguagesWritesCacheAndReloadsFromIt() = runBlocking {
        val fresh = CatalogRepository(context).loadCatalog()

        assertFalse(fresh.fromCache)
        assertTrue(cacheFiles().all(File::exists))
        val charizard = fresh.cards.single { it.id == "base1-4" }
        // The German name becomes the card's name and the English one is kept as an alias.
        assertEquals("Glurak", charizard.name)
        assertEquals(listOf("Charizard"), charizard.nameAliases)
        assertEquals(102, charizard.setOfficialCardCount)
        // Only named in English, still part of the catalog under that name.
        assertEquals("Blastoise", fresh.cards.single { it.id == "base1-2" }.name)
        val base = fresh.sets.single { it.id == "base1" }
        assertEquals("Basis", base.name)
        assertEquals("1999-01-09", base.releaseDate)
        assertEquals(102, base.visibleCardCount)

        // The cache is current, so a new repository reads it without the server.
        tcgdex.stub.close()
        // Cards are compared only by id, but sets must be fully equal after the round trip through
        // the cache.
        val cached = CatalogRepository(context).loadCatalog()
        assertTrue(cached.fromCache)
        assertEquals(fresh.cards.map(CardItem::id), cached.cards.map(CardItem::id))
        assertEquals(fresh.sets, cached.sets)
    }

    @Test
    fun failedFetchFallsBackToCompleteCacheAndThrowsWithoutIt() = runBlocking {
        tcgdex.stub.close()
        // With no server and no cache the load must throw IOException, and loadCachedCatalog then
        // finds nothing.
        try {
            CatalogRepository(context).loadCatalog()
            fail("a load without server and cache must throw")
        } catch (expected: java.io.IOException) {
        }
        assertNull(CatalogRepository(context).loadCachedCatalog())

        tcgdex.start()
        val fresh = CatalogRepository(context).loadCatalog()
        tcgdex.stub.close()
        // Setting the file times to 0 makes the cache look old. With the server closed, the load
        // still falls back to it and returns the same number of cards.
        cacheFiles().forEach { it.setLastModified(0L) }
        val offline = CatalogRepository(context).loadCatalog()
        assertTrue(offline.fromCache)
        assertEquals(fresh.cards.size, offline.cards.size)

        // One missing file makes the cache incomplete: nothing to fall back on.
        cacheFiles()[3].delete()
        try {
            // Even with force set, a failed fetch must not fall back to a cache that has only
            // three of its four files.
            CatalogRepository(context).loadCatalog(force = true)
            fail("an incomplete cache must not be used")
        } catch (expected: java.io.IOException) {
        }
    }

    @Test
    fun supplementsFillOnlyMissingNumbers() = runBlocking {
        val catalog = CatalogRepository(context).loadCatalog()
        fun setCards(setId: String) = catalog.cards.filter { it.setId == setId }

        // mep 093 comes from the API; the other supplement numbers are added.
        val mep = setCards("mep")
        // The mep set must hold exactly the numbers 89 to 101 padded to three digits, so 89
        // becomes "089", whether each card came from the API or from the supplement.
        assertEquals((89..101).map { it.toString().padStart(3, '0') }.toSet(), mep.map { it.localId }.toSet())
        assertEquals("Mega-Zeraora-ex", mep.single { it.localId == "089" }.name)
        // W promo 1 exists by its ordinal, so only 2 to 7 are added, with their original print.
        val wp = setCards("wp")
        // The wp set must hold 1 to 7 without padding. The added cards carry a sourceReference
        // naming the print they reuse.
        assertEquals((1..7).map(Int::toString).toSet(), wp.map { it.localId }.toSet())
        assertEquals("Pikachu", wp.single { it.localId == "1" }.name)
        assertEquals("Fossil 50/62", wp.single { it.localId == "2" }.sourceReference)
        assertEquals(McDonalds2013.cards.size, setCards("2013bw").size)
        // The classic collection is listed in full even though the API knows none of it.
        assertEquals(ClassicCollection.cards.map { it.tcgdexCardId }.toSet(), setCards("30th-c").map { it.id }.toSet())
        assertEquals(BulbasaurMasterSet.CARD_COUNT, setCards(BulbasaurMasterSet.SET_ID).size)
        // Every card's set must be listed, so no supplement adds cards whose set is missing.
        assertTrue(catalog.sets.map(SetItem::id).containsAll(catalog.cards.map(CardItem::setId).toSet()))
    }

    @Test
    fun radiantCollectionMovesOnlyAFullRun() = runBlocking {
        // Builds stub data with one set, bw11 (113 official cards), holding one ordinary card and
        // radiantCount cards numbered RC1 to RCn.
        fun data(radiantCount: Int) = JSONObject()
            .put("sets", JSONArray().put(
                JSONObject().put("id", "bw11").put("serie", "bw").put("official", 113)
                    .put("name", JSONObject().put("en", "Legendary Treasures"))
            ))
            .put("cards", JSONArray().apply {
                put(JSONObject().put("set", "bw11").put("localId", "1").put("name", JSONObject().put("en", "Snivy")))
                (1..radiantCount).forEach { n ->
                    put(JSONObject().put("set", "bw11").put("localId", "RC$n").put("name", JSONObject().put("en", "RC$n")))
                }
            })
            .toString()

        // A run of 25 RC cards moves into its own set, rc, and bw11 keeps its one ordinary card.
        tcgdex.start(data(25))
        val split = CatalogRepository(context).loadCatalog()
        assertEquals(25, split.cards.count { it.setId == "rc" })
        assertEquals(1, split.sets.single { it.id == "bw11" }.visibleCardCount)
        assertEquals(25, split.sets.single { it.id == "rc" }.visibleCardCount)

        // With 24 RC cards nothing moves: all 25 cards stay in bw11 and no rc card exists. force =
        // true is needed here because the cache from the first load is still current.
        tcgdex.start(data(24))
        val kept = CatalogRepository(context).loadCatalog(force = true)
        assertTrue(kept.cards.none { it.setId == "rc" })
        assertEquals(25, kept.cards.count { it.setId == "bw11" })
    }

    @Test
    fun detailsBringPricesAndVariantsFromTheServer() = runBlocking {
        val repository = CatalogRepository(context)
        val charizard = repository.loadCatalog().cards.single { it.id == "base1-4" }

        // loadDetails fetches the German card endpoint and fills in the prices, the finishes, the
        // extra variants and the high-resolution image URL.
        val detailed = repository.loadDetails(charizard)
        assertEquals(295.5, detailed.trendPrice!!, 0.0)
        assertEquals(320.0, detailed.avg30!!, 0.0)
        assertEquals(setOf(CardFinish.HOLO), detailed.availableFinishes)
        assertTrue("1. Edition" in detailed.additionalVariants)
        assertTrue(detailed.imageUrl!!.endsWith("/high.webp"))
        assertTrue(tcgdex.stub.requests.contains("/v2/de/cards/base1-4"))
        // The attributes are kept, so the next catalog parse shows them before any detail load.
        val restored = CatalogRepository(context).loadCatalog().cards.single { it.id == "base1-4" }
        assertEquals(setOf(CardFinish.HOLO), restored.availableFinishes)
    }

    @Test
    fun searchMatchesCollectorFractionsSetCodesAndNames() = runBlocking {
        val cards = CatalogRepository(context).loadCatalog().cards
        // ids runs a query over the whole catalog and returns the set of matching ids.
        fun ids(query: String) = cards.filter { CatalogSearchQuery(query).matches(it) }.map(CardItem::id).toSet()

        // The classic collection's reprint carries the printed fraction of the original.
        assertEquals(setOf("base1-4", ClassicCollection.cards.single { it.printedNumber == "4/102" }.tcgdexCardId), ids("4/102"))
        assertEquals(setOf("base1-4"), ids("Glurak 4/102"))
        // A wrong total excludes the card even though its number 4 matches, so the fraction is
        // matched as a whole.
        assertTrue(ids("4/101").isEmpty())
        // BS together with number 58 finds exactly one card, base1-58.
        assertEquals(setOf("base1-58"), ids("BS 58"))
        assertTrue("base1-4" in ids("charizard"))
        // A name search reaches across sets: the base card, the mep promo and the W promo all
        // match Pikachu.
        assertTrue(ids("Pikachu").containsAll(setOf("base1-58", "mep-093", "wp-1")))
    }
}

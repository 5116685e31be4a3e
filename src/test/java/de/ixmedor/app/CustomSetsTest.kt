/*
 * One test drives the whole app to create, rename, fill, open and delete a set, then reads
 * CustomSetStore. Two others call createCustomSet, updateCustomSet, toggleCardInCustomSet and
 * deleteCustomSet directly, with a store and snapshot state. The app and every store share the
 * activity's "collection-v2" preferences. A new CustomSetStore reading them therefore shows what
 * was persisted.
 */
package de.ixmedor.app

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/** Custom sets, created, filled and deleted in the app behind the gate and kept by CustomSetStore. */
@RunWith(AndroidJUnit4::class)
class CustomSetsTest {
    @get:Rule(order = 0)
    val tcgdex = TcgdexStubRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Lazy because the activity exists only once the compose rule has started it.
     */
    private val prefs by lazy { compose.activity.getSharedPreferences("collection-v2", Context.MODE_PRIVATE) }

    /**
     * Requiring isSelectable picks the navigation item rather than any other node showing the same
     * label.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()

    /**
     * The search field also shows the typed name and takes clicks, so nodes with a text input
     * action are excluded.
     */
    private fun catalogCard(name: String) = compose.onAllNodes(hasText(name) and hasClickAction() and !hasSetTextAction())

    @Test
    fun aCustomSetIsCreatedRenamedGivenACardOpenedAndDeleted() {
        compose.setContent {
            CardCaseApp(
                compose.activity, prefs, false, rememberCoroutineScope(),
                remember { mutableStateOf(false) }, remember { mutableStateOf(false) },
            )
        }
        tab("Katalog")
        tab("Sets")
        compose.onNodeWithText("Offizielle Sets").performClick()

        compose.onNodeWithText("New set").performClick()
        // The empty input field is found by its "Name" label.
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Lieblinge")
        compose.onNodeWithText("Anlegen").performClick()
        compose.onNodeWithText("Lieblinge").assertExists()

        compose.onNodeWithContentDescription("Lieblinge umbenennen").performClick()
        // The rename field starts with the current name, so it is matched by that text and its
        // contents are replaced.
        compose.onNode(hasSetTextAction() and hasText("Lieblinge")).performTextReplacement("Favoriten")
        compose.onNodeWithText("Speichern").performClick()
        compose.onNodeWithText("Lieblinge").assertDoesNotExist()

        // A card is put into the set from its details.
        tab("Katalog")
        compose.onNode(hasSetTextAction()).performTextInput("Glurak")
        // The search result comes from loading, hence the long wait before a matching tile exists.
        compose.waitUntil(20_000) { catalogCard("Glurak").fetchSemanticsNodes().isNotEmpty() }
        catalogCard("Glurak").onFirst().performClick()
        // performScrollTo brings the entry into view in the details before it is clicked.
        compose.onNodeWithText("eigenes Set / Jumbo-Artwork verwalten").performScrollTo().performClick()
        // The entry shows the set's card count; tapping it adds the open card, and the count
        // becomes 1.
        compose.onNodeWithText("Favoriten (0)").performClick()
        compose.onNodeWithText("Favoriten (1)").assertExists()
        compose.onNodeWithText("Sets verwalten").performClick()

        // The set survives a restart of its store.
        val stored = CustomSetStore(prefs).load().single()
        assertEquals("Favoriten", stored.name)
        // base1-4 is the id of the Glurak opened above.
        assertEquals(listOf("base1-4"), stored.cardIds)

        // Nothing was seeded as owned, so the set shows none of its one card collected.
        compose.onNodeWithText("0 / 1 Karten").assertExists()
        compose.onNodeWithText("Favoriten").performClick()
        compose.onNodeWithText("0 von 1 gesammelt").assertExists()
        catalogCard("Glurak").onFirst().assertExists()

        tab("Sets")
        compose.onNodeWithContentDescription("Favoriten löschen").performClick()
        // Deleting asks for confirmation first; only the confirm button removes the set.
        compose.onNodeWithText("Löschen").performClick()
        compose.onNodeWithText("Favoriten").assertDoesNotExist()
        assertTrue(CustomSetStore(prefs).load().isEmpty())
    }

    @Test
    fun aBlankOrTakenNameIsRefusedAndChangesNothing() {
        val store = CustomSetStore(prefs)
        // create derives each code from the name; the end of the test expects GS and P.
        val sets = mutableStateOf(listOf(store.create("Glurak-Sammlung", ""), store.create("Promos", "")))
        store.save(sets.value)
        val showCreate = mutableStateOf(true)

        // A name of only spaces counts as blank: a toast explains, and the create dialog stays
        // open.
        createCustomSet(store, compose.activity, sets, showCreate, "   ", "")
        assertEquals("Ein Setname wird benötigt.", ShadowToast.getTextOfLatestToast())
        assertTrue(showCreate.value)

        // Renaming Promos to a lower-case copy of the other name is refused, so the name check
        // ignores case. Both the store and the state keep their names and codes.
        updateCustomSet(store, compose.activity, sets, sets.value[1].id, "glurak-sammlung", "")
        assertEquals("Diesen Setnamen gibt es bereits.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Glurak-Sammlung", "Promos"), CustomSetStore(prefs).load().map { it.name })
        assertEquals(listOf("GS", "P"), sets.value.map { it.code })
    }

    @Test
    fun deletingTheOpenSetLeavesItAndTheSearch() {
        val store = CustomSetStore(prefs)
        val set = store.create("Promos", "")
        val sets = mutableStateOf(listOf(set))
        val selected = mutableStateOf<String?>(set.id)
        val query = mutableStateOf("Pikachu")

        // Toggling the same card twice adds it, then removes it again.
        toggleCardInCustomSet(store, sets, set.id, "base1-58")
        toggleCardInCustomSet(store, sets, set.id, "base1-58")
        assertTrue(sets.value.single().cardIds.isEmpty())

        // Deleting the set that is open also clears the selection and the search text.
        deleteCustomSet(store, compose.activity, sets, selected, query, set.id)
        assertEquals(null, selected.value)
        assertEquals("", query.value)
        assertFalse(CustomSetStore(prefs).load().any { it.id == set.id })
    }
}

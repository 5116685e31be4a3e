/*
 * Builds the dashboard's dropdown menu as four divider-separated groups: collection actions,
 * wishlist actions, two mode toggles, and the two legal pages. Everything it shows arrives through
 * the constructor as plain values, callbacks and shared MutableState flags. The composable reads
 * the counts and modes but never changes them itself. Every item's click handler first writes
 * false to collectionMenuExpanded and only then runs its callback or sets its flag, so that
 * expanded state is the one piece of state all entries touch. Whether an item is enabled depends
 * on syncing, the three counts or tabletAvailable.
 */
package de.ixmedor.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Accessibility
import androidx.compose.material.icons.filled.Api
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Entries of the dashboard menu: collection, wishlist, display settings and legal pages.
internal class DashboardDropdownMenuContent(
        private val syncing: Boolean,
        private val importCollection: () -> Unit,
        private val quantity: Int,
        private val customSetCount: Int,
        private val wishlistCount: Int,
        private val saveCollection: () -> Unit,
        private val shareCollection: () -> Unit,
        private val importWishlist: () -> Unit,
        private val saveWishlist: () -> Unit,
        private val shareWishlist: () -> Unit,
        private val accessibilityMode: Boolean,
        private val onAccessibilityModeChanged: (Boolean) -> Unit,
        private val tabletAvailable: Boolean,
        private val tabletModeEnabled: Boolean,
        private val onTabletModeChanged: (Boolean) -> Unit,
        private val collectionMenuExpanded: MutableState<Boolean>,
        private val showImprint: MutableState<Boolean>,
        private val showPrivacyPolicy: MutableState<Boolean>,
) {
    /**
     * As a member extension on ColumnScope, it can only be called with both a ColumnScope receiver
     * and an instance of this class in scope, for example through with(content) inside a
     * column-scoped lambda. It emits the items in a fixed order and returns nothing.
     */
    @Composable
    fun ColumnScope.DropdownContent() {
        // Group headers are plain Text rather than menu items, so they take no clicks and have no
        // enabled state.
        Text(
                "Sammlung",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = secondaryTextColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
        )
        // Remembered per importCollection instance, so recomposition reuses the same lambda until
        // a different callback is passed in.
        val onImportCollection =
                remember(importCollection) {
                        {
                                // The menu is told to collapse before the callback runs, so the
                                // flag is already false even if the import opens another screen or
                                // throws.
                                collectionMenuExpanded.value = false
                                importCollection()
                        }
                }
        // Greyed out and unclickable while syncing is true.
        DropdownMenuItem(
                text = { Text("Sammlung importieren/synchronisieren") },
                onClick = onImportCollection,
                leadingIcon = { Icon(Icons.Default.Api, contentDescription = null) },
                enabled = !syncing,
        )
        val onSaveCollection =
                remember(saveCollection) {
                        {
                                collectionMenuExpanded.value = false
                                saveCollection()
                        }
                }
        // Enabled when any of the three counts is positive. With quantity 0, customSetCount 0 and
        // wishlistCount 2 it stays enabled; only all three at zero or below disable it.
        DropdownMenuItem(
                text = { Text("Sammlung speichern") },
                onClick = onSaveCollection,
                leadingIcon = { Icon(Icons.Default.Save, contentDescription = null) },
                enabled = quantity > 0 || customSetCount > 0 || wishlistCount > 0,
        )
        val onShareCollection =
                remember(shareCollection) {
                        {
                                collectionMenuExpanded.value = false
                                shareCollection()
                        }
                }
        // Uses the same three-count rule as saving, so saving and sending the collection are
        // always enabled together.
        DropdownMenuItem(
                text = { Text("Sammlung senden") },
                onClick = onShareCollection,
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null) },
                enabled = quantity > 0 || customSetCount > 0 || wishlistCount > 0,
        )
        HorizontalDivider()
        Text(
                "Wunschliste",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = secondaryTextColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
        )
        val onImportWishlist =
                remember(importWishlist) {
                        {
                                collectionMenuExpanded.value = false
                                importWishlist()
                        }
                }
        // Shares the syncing flag with the collection import, so both imports are blocked
        // together.
        DropdownMenuItem(
                text = { Text("Wunschliste importieren/synchronisieren") },
                onClick = onImportWishlist,
                leadingIcon = { Icon(Icons.Default.Sync, contentDescription = null) },
                enabled = !syncing,
        )
        val onSaveWishlist =
                remember(saveWishlist) {
                        {
                                collectionMenuExpanded.value = false
                                saveWishlist()
                        }
                }
        // Only the wishlist count matters here: wishlistCount 0 disables it even when quantity is
        // 5.
        DropdownMenuItem(
                text = { Text("Wunschliste speichern") },
                onClick = onSaveWishlist,
                leadingIcon = { Icon(Icons.Default.Save, contentDescription = null) },
                enabled = wishlistCount > 0,
        )
        val onShareWishlist =
                remember(shareWishlist) {
                        {
                                collectionMenuExpanded.value = false
                                shareWishlist()
                        }
                }
        // Same rule as saving the wishlist, so these two items switch on and off together.
        DropdownMenuItem(
                text = { Text("Wunschliste senden") },
                onClick = onShareWishlist,
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null) },
                enabled = wishlistCount > 0,
        )
        HorizontalDivider()
        // Keyed on accessibilityMode, so the state text is rebuilt when the mode flips. Without
        // the key, it would keep the text from the first composition.
        val accessibilitySemantics =
                remember<SemanticsPropertyReceiver.() -> Unit>(accessibilityMode) {
                        {
                                stateDescription = if (accessibilityMode) "Aktiviert" else "Deaktiviert"
                        }
                }
        // The false argument leaves descendants unmerged; the item only gains the state
        // description on top of its own semantics.
        val accessibilityModifier = Modifier.semantics(false, accessibilitySemantics)
        // Keyed on accessibilityMode as well as the callback, because the lambda captures the
        // current mode and passes its negation. Without that key, every tap would send the same
        // value, for example true each time.
        val onAccessibilityToggle =
                remember(onAccessibilityModeChanged, accessibilityMode) {
                        {
                                collectionMenuExpanded.value = false
                                onAccessibilityModeChanged(!accessibilityMode)
                        }
                }
        // The trailing icon's contentDescription carries the same words as the stateDescription
        // set through semantics.
        DropdownMenuItem(
                text = { Text("Erweiterte Erkennung") },
                onClick = onAccessibilityToggle,
                modifier = accessibilityModifier,
                leadingIcon = { Icon(Icons.Default.Accessibility, contentDescription = null) },
                trailingIcon = {
                        val (icon, description) =
                                if (accessibilityMode) {
                                        Icons.Default.CheckCircle to "Aktiviert"
                                } else {
                                        Icons.Default.RadioButtonUnchecked to "Deaktiviert"
                                }
                        Icon(icon, contentDescription = description)
                },
        )
        // Three outcomes: when tabletAvailable is false, the text says the mode is tablet-only
        // whatever tabletModeEnabled holds; otherwise it reports on or off.
        val tabletSemantics =
                remember<SemanticsPropertyReceiver.() -> Unit>(tabletAvailable, tabletModeEnabled) {
                        {
                                stateDescription =
                                        if (!tabletAvailable) {
                                                "Nur auf Tablets verfügbar"
                                        } else {
                                                if (tabletModeEnabled) "Aktiviert" else "Deaktiviert"
                                        }
                        }
                }
        val tabletModifier = Modifier.semantics(false, tabletSemantics)
        // Keyed on tabletModeEnabled for the same reason as the accessibility toggle. The item is
        // disabled when tabletAvailable is false, so clicks do not reach this handler then.
        val onTabletToggle =
                remember(onTabletModeChanged, tabletModeEnabled) {
                        {
                                collectionMenuExpanded.value = false
                                onTabletModeChanged(!tabletModeEnabled)
                        }
                }
        // Unlike the accessibility item, this one has an enabled flag, tied to tabletAvailable.
        DropdownMenuItem(
                text = { Text("Tablet-Modus") },
                onClick = onTabletToggle,
                modifier = tabletModifier,
                leadingIcon = { Icon(Icons.Default.PhoneAndroid, contentDescription = null) },
                trailingIcon = {
                        val (icon, description) =
                                if (tabletAvailable) {
                                        if (tabletModeEnabled) {
                                                Icons.Default.CheckCircle to "Aktiviert"
                                        } else {
                                                Icons.Default.RadioButtonUnchecked to "Deaktiviert"
                                        }
                                } else {
                                        // Lock replaces the check or radio icon whenever
                                        // tabletAvailable is false, matching the semantics text
                                        // above.
                                        Icons.Default.Lock to "Nur auf Tablets verfügbar"
                                }
                        Icon(icon, contentDescription = description)
                },
                enabled = tabletAvailable,
        )

        HorizontalDivider()
        // Remembered without keys, so the lambda built on first composition is kept across
        // recompositions.
        val onShowImprint =
                remember {
                        {
                                collectionMenuExpanded.value = false
                                // Only sets the flag to true; nothing in this menu sets it back to
                                // false.
                                showImprint.value = true
                        }
                }
        DropdownMenuItem(
                text = { Text("Impressum") },
                onClick = onShowImprint,
                leadingIcon = { Icon(Icons.Default.Gavel, contentDescription = null) },
        )
        // Built the same way as the imprint handler, but it sets showPrivacyPolicy instead.
        val onShowPrivacyPolicy =
                remember {
                        {
                                collectionMenuExpanded.value = false
                                showPrivacyPolicy.value = true
                        }
                }
        DropdownMenuItem(
                text = { Text("Datenschutzerklärung") },
                onClick = onShowPrivacyPolicy,
                leadingIcon = { Icon(Icons.Default.PrivacyTip, contentDescription = null) },
        )
    }
}

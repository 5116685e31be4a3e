/*
 * Draws the bottom navigation bar from a fixed list of labels and icons. An entry's position in
 * that list is its tab number, so the selected tab and clicks pass plain indexes. The caller holds
 * the selected tab.
 */
package de.ixmedor.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The order of this list defines the tab numbers; reordering or inserting an entry changes which
 * screen each number opens.
 */
private val NAV_TABS: List<Pair<String, ImageVector>> = listOf(
    "Übersicht" to Icons.Default.Home,
    "Katalog" to Icons.Default.GridView,
    "Sets" to Icons.AutoMirrored.Filled.List,
    "Wunschliste" to Icons.Default.Favorite,
    "Scanner" to Icons.Default.CameraAlt,
)

/** Bottom bar of the five screens, in the order of their tab numbers 0 to 4. */
@Composable
internal fun NavBar(selectedTab: Int, onTabSelected: (Int) -> Unit) {
    // With five entries, valid tab numbers are 0 to 4; any other selectedTab leaves no item
    // highlighted.
    NavigationBar {
        // Icons have no content description, since the label text beside each one already names
        // the tab.
        NAV_TABS.forEachIndexed { index, (label, icon) ->
            NavigationBarItem(
                selected = selectedTab == index,
                onClick = { onTabSelected(index) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) },
            )
        }
    }
}

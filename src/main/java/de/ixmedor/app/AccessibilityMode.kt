/*
 * Provides Compose flags for accessibility and tablet mode, both false by default, and picks a
 * lighter secondary text colour when accessibility is on.
 */
package de.ixmedor.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val LocalCardCaseAccessibility = staticCompositionLocalOf { false }
val LocalCardCaseTabletMode = staticCompositionLocalOf { false }

@Composable
fun secondaryTextColor(): Color {
    return if (LocalCardCaseAccessibility.current) Color(0xFFE4EAF5) else Color(0xFF9CA3B5)
}

package de.ixmedor.app

import androidx.compose.ui.graphics.Color

// The brand colours of the startup logo's three arcs.
internal val CARD_CASE_PINK = Color(0xFFFF009D)
internal val CARD_CASE_PURPLE = Color(0xFF8F00FF)
internal val CARD_CASE_CYAN = Color(0xFF00B8FF)

// Accent for links to the collection's value, as the feedback dialog's confirmation.
internal val VaultGreen = Color(0xFF82DEC0)

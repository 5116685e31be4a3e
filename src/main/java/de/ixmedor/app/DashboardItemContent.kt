/*
 * Draws the header at the top of the dashboard list as a full-width Box that holds a centered
 * column and a menu button pinned to its top end corner. The column stacks the logo, a credit
 * line, the revision with an optional spinner, a feedback button and a status line, and syncing
 * switches both the spinner and the status text. The feedback dialog, dropdown, imprint and
 * privacy policy are shown or hidden through MutableState objects the caller owns; this code only
 * sets them to true or false. Every collection and wishlist callback is passed unchanged to
 * DashboardDropdownMenuContent.
 */
package de.ixmedor.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Header item of the dashboard list: logo, revision, feedback button,
 * catalog status and the collection menu in the top end corner.
 */
@Composable
internal fun LazyItemScope.DashboardItemContent(
    syncing: Boolean,
    cards: List<CardItem>,
    revision: String,
    showFeedbackState: MutableState<Boolean>,
    collectionMenuExpandedState: MutableState<Boolean>,
    importCollection: () -> Unit,
    quantity: Int,
    customSetCount: Int,
    wishlistCount: Int,
    saveCollection: () -> Unit,
    shareCollection: () -> Unit,
    importWishlist: () -> Unit,
    saveWishlist: () -> Unit,
    shareWishlist: () -> Unit,
    accessibilityMode: Boolean,
    onAccessibilityModeChanged: (Boolean) -> Unit,
    tabletAvailable: Boolean,
    tabletModeEnabled: Boolean,
    onTabletModeChanged: (Boolean) -> Unit,
    showImprintState: MutableState<Boolean>,
    showPrivacyPolicyState: MutableState<Boolean>
) {
    // A Box is used so the menu button can sit over the column through align(TopEnd) without
    // taking width from the centered content; the column is declared first, so the button is drawn
    // on top of it.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Full width with a fixed 132dp height and ContentScale.Fit keeps the whole logo
            // visible, leaving empty space instead of cropping when the drawable's aspect ratio
            // differs.
            Image(
                painter = painterResource(id = R.drawable.card_case_logo),
                contentDescription = "Card Case Logo",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(132.dp),
                contentScale = ContentScale.Fit
            )
            Text(
                text = "created by Jane Doe",
                color = CARD_CASE_PINK,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.4.sp
            )
            Spacer(modifier = Modifier.height(2.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The revision is shown as given after the prefix, so an empty string renders as
                // just "Rev. ".
                Text(
                    text = "Rev. $revision",
                    color = Color(0xFFFFD54A),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // The spacer is inside the condition so that, when not syncing, the revision text
                // is centered on its own with no trailing gap.
                if (syncing) {
                    Spacer(modifier = Modifier.width(8.dp))
                    CardCaseLoadingSpinner(modifier = Modifier.size(18.dp))
                }
            }
            Spacer(modifier = Modifier.height(6.dp))
            // The click only sets the flag to true, and whatever reads showFeedbackState shows the
            // feedback UI, so clicking again while it is already true changes nothing.
            OutlinedButton(
                onClick = { showFeedbackState.value = true },
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = CARD_CASE_PINK
                )
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = null
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(text = "Feedback senden")
            }
            Spacer(modifier = Modifier.height(2.dp))
            // While syncing, the card count is replaced by the sync message, and the count appears
            // only once syncing is false; for example, 250 cards gives "250 Karten verfügbar" and
            // an empty list gives "0 Karten verfügbar".
            Text(
                text = if (syncing) {
                    "TCGdex-Katalog wird synchronisiert …"
                } else {
                    "${cards.size} Karten verfügbar"
                },
                color = secondaryTextColor(),
                fontSize = 14.sp
            )
        }
        // Wrapping the button and the DropdownMenu in their own Box makes the popup open anchored
        // to the button rather than to the whole header.
        Box(
            modifier = Modifier.align(Alignment.TopEnd)
        ) {
            // The click only sets the state to true; the menu's expanded value reads it, and it
            // goes back to false through onDismissRequest or from inside the menu content.
            FilledTonalIconButton(
                onClick = { collectionMenuExpandedState.value = true },
                colors = IconButtonDefaults.filledTonalIconButtonColors(
                    containerColor = Color(0xFF191C24),
                    contentColor = Color(0xFFFFD54A)
                )
            ) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = "Sammlung"
                )
            }
            // The arguments are positional, so they must follow that constructor's parameter
            // order; swapping two of the same-typed lambdas or Booleans would still compile but
            // would wire the wrong action.
            DropdownMenu(
                expanded = collectionMenuExpandedState.value,
                onDismissRequest = { collectionMenuExpandedState.value = false }
            ) {
                // The entries are DashboardDropdownMenuContent's; it closes the menu before each
                // action and keeps the toggles, imprint and privacy entries in one place.
                DashboardDropdownMenuContent(
                    syncing, importCollection, quantity, customSetCount, wishlistCount, saveCollection, shareCollection,
                    importWishlist, saveWishlist, shareWishlist, accessibilityMode, onAccessibilityModeChanged,
                    tabletAvailable, tabletModeEnabled, onTabletModeChanged, collectionMenuExpandedState,
                    showImprintState, showPrivacyPolicyState,
                ).run { DropdownContent() }
            }
        }
    }
}

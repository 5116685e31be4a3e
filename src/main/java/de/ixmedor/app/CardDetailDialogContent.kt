/*
 * Renders the scrollable body of a card detail dialog: an optional card image with a zoom badge
 * and an "added" flash overlay, then set and attribute labels, buttons for market searches, price
 * refresh, wishlist, custom sets and the set view, a quantity stepper, a summary of collected
 * copies, and price rows with timestamps and a status line. Every value and callback comes in
 * through the constructor, so the content reads state and hands each user action back through a
 * lambda. The one exception is showCopyManager, which it sets to true directly. addFlashStrength
 * is read during composition, so a running animation on it recomposes the overlay as the value
 * changes.
 */
package de.ixmedor.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Implements the composable function type, so an instance can be passed wherever composable
 * content without parameters is expected, and invoke is what Compose runs.
 */
internal class CardDetailDialogContent(
    private val card: CardItem,
    private val openCardmarket: () -> Unit,
    private val openEbay: () -> Unit,
    private val openEbayResearch: () -> Unit,
    private val refreshing: Boolean,
    private val refreshPrices: () -> Unit,
    private val wish: () -> Unit,
    private val manageCustomSets: () -> Unit,
    private val openSet: () -> Unit,
    private val quantity: Int,
    private val showCopyManager: MutableState<Boolean>,
    private val priceCheckedAt: String?,
    private val priceUpdateMessage: String?,
    private val enlarge: () -> Unit,
    private val addFlashStrength: Animatable<Float, AnimationVector1D>,
    private val wished: Boolean,
    private val change: (Int) -> Unit,
    private val unspecified: Int,
    private val copies: Map<CardCopy, Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Scrolling is remembered across recompositions, so the position stays put when prices or
        // the quantity change.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
        // When the card has no image URL, the whole image block is skipped and the content starts
        // with the set label.
        card.imageUrl?.let { imageUrl ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(260.dp)
                    .clickable(
                        onClickLabel = cardDisplayName(card) + " vergrößern",
                        onClick = enlarge,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Fit scales the whole card image to lie inside the 260 dp box without cropping
                // it.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = card.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                // The 0.01 threshold drops the overlay once the flash has almost faded. The
                // gradient alphas scale with the strength: at 1.0 pink and cyan get 0.68 and
                // purple 0.64, and at 0.5 they get 0.34 and 0.32.
                if (addFlashStrength.value > 0.01f) {
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        CARD_CASE_PINK.copy(alpha = addFlashStrength.value * 0.68f),
                                        CARD_CASE_PURPLE.copy(alpha = addFlashStrength.value * 0.64f),
                                        CARD_CASE_CYAN.copy(alpha = addFlashStrength.value * 0.68f),
                                    ),
                                ),
                                RoundedCornerShape(14.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The check icon's alpha follows the strength directly, so it fades out
                        // together with the gradient.
                        Icon(
                            Icons.Default.CheckCircle,
                            "Karte hinzugefügt",
                            Modifier.size(68.dp),
                            tint = Color.White.copy(alpha = addFlashStrength.value),
                        )
                    }
                }
                // The zoom badge comes after the overlay in the Box, so it is drawn on top of the
                // flash. It has no content description because the Box's click label already names
                // the enlarge action.
                Surface(
                    modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xD911131A),
                ) { Icon(Icons.Default.ZoomIn, null, tint = Color.White, modifier = Modifier.padding(8.dp)) }
            }
        }
        Text(cardSetLabel(card))
        CardAttributeLabels(card)
        Button(onClick = openCardmarket, modifier = Modifier.fillMaxWidth()) {
            OpenCardmarketLabel(card)
        }
        // The hint appears only when no product id is stored, which is when the Cardmarket button
        // cannot point at one exact product.
        if (card.cardmarketProductId == null) {
            Text(
                "Kein eindeutiger Produktlink hinterlegt. Bitte den Treffer auf Cardmarket prüfen.",
                color = secondaryTextColor(),
                fontSize = 11.sp,
            )
        }
        Button(onClick = openEbay, modifier = Modifier.fillMaxWidth()) {
            Text("eBay-Angebote suchen", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        TextButton(onClick = openEbayResearch, modifier = Modifier.fillMaxWidth()) {
            Text("bereits verkaufte eBay-Karten ansehen", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Disabled while a refresh is running, so further taps cannot start another refresh until
        // refreshing turns false.
        OutlinedButton(onClick = refreshPrices, modifier = Modifier.fillMaxWidth(), enabled = !refreshing) {
            RefreshPricesLabel(refreshing)
        }
        OutlinedButton(onClick = wish, modifier = Modifier.fillMaxWidth()) {
            CardDetailWishLabel(wished)
        }
        OutlinedButton(onClick = manageCustomSets, modifier = Modifier.fillMaxWidth()) {
            Text("eigenes Set / Jumbo-Artwork verwalten", maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        OutlinedButton(onClick = openSet, modifier = Modifier.fillMaxWidth()) {
            Text("Set anzeigen")
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The minus button is disabled at zero, so this row never calls change(-1) for a card
            // with no copies, while the plus button has no upper limit here.
            IconButton(onClick = { change(-1) }, enabled = quantity > 0) { CardDetailMinusIcon(card) }
            Text(
                "$quantity in Sammlung",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
            )
            IconButton(onClick = { change(1) }) { CardDetailPlusIcon(card) }
        }
        if (quantity > 0) {
            // For example, unspecified 2 and one copy counted 1 give "ohne Angabe ×2 ·
            // <shortLabel> ×1". Copies follow the map's iteration order. If unspecified is 0 and
            // copies is empty, the text ends right after "Gesammelt: ".
            val labels = buildList {
                if (unspecified > 0) add("ohne Angabe ×$unspecified")
                copies.forEach { (copy, count) -> add("${copy.shortLabel()} ×$count") }
            }
            Text("Gesammelt: ${labels.joinToString(" · ")}", color = secondaryTextColor(), fontSize = 12.sp)
            // Only sets the shared flag; the owner of showCopyManager reacts to it and shows the
            // manager.
            TextButton(onClick = { showCopyManager.value = true }) { Text("Nummern/Versionen verwalten") }
        }
        // Each price field gets its own row, and PriceRow receives the value as it is, including a
        // missing one.
        PriceRow("Cardmarket-Trend", card.trendPrice)
        PriceRow("1-Tages-Durchschnitt", card.avg1)
        PriceRow("7-Tage-Durchschnitt", card.avg7)
        PriceRow("30-Tage-Durchschnitt", card.avg30)
        PriceRow("Tiefstpreis (ungefiltert)", card.lowPrice)
        // The Cardmarket timestamp and the last-checked time appear only when present, and both
        // pass through formatPriceTimestamp.
        card.priceUpdated?.let { updated ->
            Text("Cardmarket-Stand: ${updated.formatPriceTimestamp()}", color = secondaryTextColor(), fontSize = 12.sp)
        }
        priceCheckedAt?.let { checked ->
            Text("Zuletzt geprüft: ${checked.formatPriceTimestamp()}", color = Color(0xFF6CA7FF), fontSize = 12.sp)
        }
        // The color is chosen by prefix: a message starting with "Aktualisierung fehlgeschlagen"
        // uses the theme's error color, and any other message uses the same blue as the
        // last-checked time.
        priceUpdateMessage?.let { message ->
            Text(
                message,
                color = if (message.startsWith("Aktualisierung fehlgeschlagen")) MaterialTheme.colorScheme.error else Color(0xFF6CA7FF),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        }
    }
}

package de.ixmedor.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The opened card: image, links, prices, wish and copies. A + that raises the count lets the
 * image flash; the copy manager changes or removes single copies.
 */
@Composable
internal fun CardDetailDialog(
    card: CardItem,
    quantity: Int,
    copies: Map<CardCopy, Int>,
    replaceCopy: (CardCopy, CardCopy) -> Unit,
    removeCopy: (CardCopy) -> Unit,
    wished: Boolean,
    change: (Int) -> Unit,
    wish: () -> Unit,
    refreshing: Boolean,
    priceCheckedAt: String?,
    priceUpdateMessage: String?,
    refreshPrices: () -> Unit,
    openCardmarket: () -> Unit,
    openEbay: () -> Unit,
    openEbayResearch: () -> Unit,
    manageCustomSets: () -> Unit,
    openSet: () -> Unit,
    enlarge: () -> Unit,
    dismiss: () -> Unit,
) {
    val showCopyManager = remember(card.id) { mutableStateOf(false) }
    val editedCopy = remember(card.id) { mutableStateOf<CardCopy?>(null) }
    val addFlashStrength = remember(card.id) { Animatable(0f) }
    val shownQuantity = remember(card.id) { mutableIntStateOf(quantity) }
    LaunchedEffect(card.id, quantity) {
        val added = quantity > shownQuantity.intValue
        shownQuantity.intValue = quantity
        if (added) {
            addFlashStrength.snapTo(1f)
            addFlashStrength.animateTo(0f, tween(durationMillis = 900))
        }
    }
    val unspecified = (quantity - copies.values.sum()).coerceAtLeast(0)
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(cardDisplayName(card)) },
        text = {
            CardDetailDialogContent(
                card, openCardmarket, openEbay, openEbayResearch, refreshing, refreshPrices, wish,
                manageCustomSets, openSet, quantity, showCopyManager, priceCheckedAt, priceUpdateMessage,
                enlarge, addFlashStrength, wished, change, unspecified, copies,
            )()
        },
        confirmButton = { TextButton(onClick = dismiss) { Text("Schließen") } },
    )
    if (showCopyManager.value && quantity > 0) {
        AlertDialog(
            onDismissRequest = { showCopyManager.value = false },
            title = { Text("Nummern/Versionen") },
            text = {
                Column {
                    val entries = buildList {
                        if (unspecified > 0) add(CardCopy() to unspecified)
                        addAll(copies.toList())
                    }
                    entries.forEach { (copy, count) ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text("${copy.label()} ×$count", Modifier.weight(1f))
                            IconButton(onClick = { editedCopy.value = copy }) {
                                Icon(Icons.Default.Edit, "${copy.label()} ändern")
                            }
                            IconButton(onClick = { removeCopy(copy) }) {
                                Icon(Icons.Default.Delete, "${copy.label()} entfernen")
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showCopyManager.value = false }) { Text("Fertig") } },
        )
    }
    editedCopy.value?.let { old ->
        CopyPickerDialog(
            "Exemplar ändern",
            old,
            card,
            "Übernehmen",
            { new ->
                replaceCopy(old, new)
                editedCopy.value = null
            },
            { editedCopy.value = null },
        )
    }
}

@Composable
internal fun CardDetailMinusIcon(card: CardItem) {
    Icon(Icons.Default.Remove, "${cardDisplayName(card)} entfernen")
}

@Composable
internal fun CardDetailPlusIcon(card: CardItem) {
    Icon(Icons.Default.Add, "${cardDisplayName(card)} hinzufügen")
}

@Composable
internal fun RowScope.CardDetailWishLabel(wished: Boolean) {
    Icon(
        if (wished) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text(if (wished) "Von der Wunschliste entfernen" else "Auf die Wunschliste")
}

/** A missing price shows as a dash. */
@Composable
internal fun PriceRow(label: String, price: Double?) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), color = secondaryTextColor())
        Text(price?.let(::formatEuro) ?: "–")
    }
}

/** An ISO time such as "2025-01-02T10:00:00Z" in local German form; other text stays as it is. */
internal fun String.formatPriceTimestamp(): String = runCatching {
    DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.GERMANY)
        .format(OffsetDateTime.parse(this).atZoneSameInstant(ZoneId.systemDefault()))
}.getOrDefault(this)

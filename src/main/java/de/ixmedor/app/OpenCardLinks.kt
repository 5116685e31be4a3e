package de.ixmedor.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

/** The card on Cardmarket: its product page, or a search; a failure is told in the dialog. */
internal fun openCardmarket(context: Context, priceUpdateMessage: MutableState<String?>, card: CardItem) {
    // Failure goes to the dialog's message rather than a toast.
    if (!view(context, CardmarketCardSearch.uri(card))) {
        priceUpdateMessage.value = "Cardmarket konnte nicht geöffnet werden."
    }
}

/** Current eBay offers for the card's search terms. */
internal fun openEbay(context: Context, card: CardItem) {
    // Uri.Builder percent-encodes the search terms, so spaces and symbols in card names stay
    // inside the _nkw parameter.
    val uri = Uri.Builder()
        .scheme("https")
        .authority("www.ebay.de")
        .path("/sch/i.html")
        .appendQueryParameter("_nkw", EbayCardSearch.terms(card))
        .build()
    if (!view(context, uri)) Toast.makeText(context, "eBay konnte nicht geöffnet werden.", Toast.LENGTH_SHORT).show()
}

/** Sold eBay listings of the card. */
internal fun openEbayResearch(context: Context, card: CardItem) {
    if (!view(context, EbayCardSearch.soldListingsUri(card))) {
        Toast.makeText(context, "eBay konnte nicht geöffnet werden.", Toast.LENGTH_SHORT).show()
    }
}

/**
 * startActivity throws ActivityNotFoundException when no app handles the link. That becomes false
 * instead of a crash.
 */
private fun view(context: Context, uri: Uri): Boolean =
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }.isSuccess

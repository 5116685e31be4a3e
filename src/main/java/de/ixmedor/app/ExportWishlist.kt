package de.ixmedor.app

import android.content.Context
import android.net.Uri
import android.widget.Toast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportWishlist(
    context: Context,
    cardsSnapshot: List<CardItem>,
    wishedSnapshot: Map<String, Boolean>,
    uri: Uri
) {
    // Creation and saving run on the IO dispatcher; the toasts below run back on the caller's
    // context.
    val result = withContext(Dispatchers.IO) {
        wishlistExportResult(
            context = context,
            cardsSnapshot = cardsSnapshot,
            wishedSnapshot = wishedSnapshot,
            uri = uri
        )
    }
    if (result.isSuccess) {
        Toast.makeText(context, "Wunschliste als CSV exportiert.", Toast.LENGTH_SHORT).show()
    }
    // Only the presence of an exception is checked; its message is never shown, unlike on import.
    result.exceptionOrNull()?.let {
        Toast.makeText(
            context,
            "Die Wunschliste konnte nicht gespeichert werden.",
            Toast.LENGTH_LONG
        ).show()
    }
}

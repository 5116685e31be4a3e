/*
 * Exports the wishlist as CSV in two steps. The first function checks for wished cards and opens
 * the save picker. The suspend overload takes the chosen Uri, builds and saves the file on
 * Dispatchers.IO, and reports the outcome with a toast.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks for the file to save the wishlist to; the picked Uri goes to the suspend exportWishlist
 * below.
 */
internal fun exportWishlist(
    context: Context,
    wishlistExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    wishedState: MutableState<Map<String, Boolean>>,
) {
    // Only entries whose value is true count, so a map like {"a" to false} is treated as empty and
    // no picker opens.
    if (wishedState.value.none { it.value }) {
        Toast.makeText(context, "Die Wunschliste ist leer.", Toast.LENGTH_SHORT).show()
        return
    }
    wishlistExportLauncher.launch(WishlistTransfer.suggestedFileName())
}

internal suspend fun exportWishlist(
    context: Context,
    cardsSnapshot: List<CardItem>,
    wishedSnapshot: Map<String, Boolean>,
    uri: Uri
) {
    // withContext returns to the caller's context before the toasts below are shown.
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
    // On failure a fixed long message appears; unlike on import, the exception's own text is not
    // shown.
    result.exceptionOrNull()?.let {
        Toast.makeText(
            context,
            "Die Wunschliste konnte nicht gespeichert werden.",
            Toast.LENGTH_LONG
        ).show()
    }
}

/*
 * Packages the wishlist export as a no-argument callback that forwards the context, the wishlist
 * save launcher and the wish state to exportWishlist on each call.
 */
package de.ixmedor.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class SaveWishlistAction(
    private val context: Context,
    private val wishlistExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val wishedState: MutableState<Map<String, Boolean>>,
) : Function0<Unit> {
    override fun invoke() {
        exportWishlist(
            context = context,
            wishlistExportLauncher = wishlistExportLauncher,
            wishedState = wishedState,
        )
    }
}

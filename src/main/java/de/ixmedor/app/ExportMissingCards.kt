package de.ixmedor.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Keeps the set's missing cards as the pending request and asks for the destination file; the
 * picked Uri is written by saveMissingCards.
 */
internal fun exportMissingCards(
    context: Context,
    saveMissingCardsLauncher: ManagedActivityResultLauncher<String, Uri?>,
    missingSetExportRequest: MutableState<MissingSetExportRequest?>,
    setName: String,
    cards: List<CardItem>,
) {
    // The picker result carries only the Uri, so the request must be stored before launching. The
    // result callback reads it back.
    missingSetExportRequest.value = MissingSetExportRequest(setName, cards)
    saveMissingCardsLauncher.launch(CollectionExporter.suggestedMissingCardsFileName(setName))
}

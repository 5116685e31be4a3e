package de.ixmedor.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Holds the export request state and launcher so the missing-cards save can run after the user
 * picks a destination Uri.
 */
private class SaveMissingCards(
    private val context: Context,
    private val saveMissingCardsLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val missingSetExportRequest: MutableState<MissingSetExportRequest?>
) : (String, List<CardItem>) -> Unit {
    override fun invoke(setName: String, cards: List<CardItem>) {
        cardCaseAppSaveMissingCards(context, saveMissingCardsLauncher, missingSetExportRequest, setName, cards)
    }
}

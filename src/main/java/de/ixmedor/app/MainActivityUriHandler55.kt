/*
 * Adapts mainActivityUriPicked to a (Uri) -> Unit callback by binding the scope, card state,
 * context, preferences and wish state.
 */
package de.ixmedor.app

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class MainActivityUriHandler55(
    private val scope: CoroutineScope,
    private val cardsState: MutableState<List<CardItem>>,
    private val context: Context,
    private val preferences: SharedPreferences,
    private val wishedState: MutableState<Map<String, Boolean>>,
) : (Uri) -> Unit {
    /**
     * Each call forwards the bound fields unchanged, with the picked uri last.
     */
    override fun invoke(uri: Uri) = mainActivityUriPicked(scope, cardsState, context, preferences, wishedState, uri)
}

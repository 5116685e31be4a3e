package de.ixmedor.app

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Adapts mainActivityUriPicked68 to a (Uri) -> Unit callback, holding the scope, six states and
 * the context.
 */
private class MainActivityUriHandler68(
    private val scope: CoroutineScope,
    private val first: MutableState<Any?>,
    private val second: MutableState<Any?>,
    private val third: MutableState<Any?>,
    private val fourth: MutableState<Any?>,
    private val fifth: MutableState<Any?>,
    private val sixth: MutableState<Any?>,
    private val context: Context,
) : (Uri) -> Unit {
    /**
     * The six states go in declaration order, then context, with the picked Uri last.
     */
    override fun invoke(p0: Uri) = mainActivityUriPicked68(scope, first, second, third, fourth, fifth, sixth, context, p0)
}

package de.ixmedor.app

import androidx.compose.runtime.MutableState

/** How often a granted access is checked again with the beta service: every 15 minutes. */
internal const val BETA_ACCESS_REFRESH_INTERVAL_MS = 15L * 60L * 1000L

/** Asks the beta service for the stored code's state and shows the answer. */
internal suspend fun MutableState<BetaAccessState>.refreshBetaAccess(client: BetaAccessClient) {
    // Whatever check returns replaces the shown state; nothing of the previous state is kept.
    value = client.check()
}

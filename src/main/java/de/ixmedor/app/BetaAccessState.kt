/*
 * Closed set of access-check states: code entry may carry a message, unavailability always does.
 */
package de.ixmedor.app

internal sealed interface BetaAccessState {
    data object Checking : BetaAccessState
    data class EnterCode(val message: String? = null) : BetaAccessState
    data object Allowed : BetaAccessState
    data class Unavailable(val message: String) : BetaAccessState
}

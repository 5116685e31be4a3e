package de.ixmedor.app

/**
 * Outcome of sending beta feedback: stored by the service, or an error text for the form.
 */
internal sealed interface FeedbackSendResult {
    /**
     * Stored carries no data; success needs nothing more.
     */
    data object Stored : FeedbackSendResult
    data class Error(val message: String) : FeedbackSendResult
}

package app.player.state

import app.player.error.PreviewError

// Fallback for error codes without a dedicated variant; carries the code's name.
data class UnknownError(val cause: String) : PreviewError() {
    /**
     * Prints as "Unknown" rather than the class name.
     */
    override fun toString(): String = "Unknown(cause=$cause)"
}

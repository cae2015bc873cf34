package app.chat.items

/** Retry bubble. [isPartialFailed] is nullable; only `true` counts as a partial failure. */
data class RetryMessage(
    override val id: String,
    val title: String = "",
    val reason: String = "",
    val isPartialFailed: Boolean? = null,
) : AgentMessage() {
    /**
     * Null and false both show the plain retry label, and only true switches it.
     */
    override fun toString(): String =
        "Retry(id=$id, title=$title, reason=$reason, isPartialFailed=$isPartialFailed)"
}

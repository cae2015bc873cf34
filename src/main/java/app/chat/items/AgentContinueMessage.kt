package app.chat.items

/** Agent bubble with an optional title and a continue button. */
data class AgentContinueMessage(
    override val id: String,
    val title: String = "",
) : AgentMessage() {
    /**
     * The default blank title makes the adapter hide the title view.
     */
    override fun toString(): String = "Continue(id=$id, title=$title)"
}

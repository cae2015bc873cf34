package app.chat.items

/** Bubble offering two continue buttons, one of them continuing without memory. */
data class ContinueWithoutMemoryMessage(
    override val id: String,
) : ChatGenerateMessage() {
    /**
     * It carries only an id, and the adapter wires both buttons.
     */
    override fun toString(): String = "ContinueWithoutMemoryButtons(id=$id)"
}

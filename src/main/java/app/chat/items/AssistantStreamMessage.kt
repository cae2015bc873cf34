package app.chat.items

/**
 * Streaming assistant bubble whose text grows as the model's message streams in.
 */
data class AssistantStreamMessage(
    override val id: String,
    /** Id of the streamed model message. */
    val messageId: String,
    val text: String,
) : ChatGenerateMessage() {
    /**
     * The full text is included, so the output grows as the stream grows.
     */
    override fun toString(): String =
        "AssistantStream(id=$id, messageId=$messageId, text=$text)"
}

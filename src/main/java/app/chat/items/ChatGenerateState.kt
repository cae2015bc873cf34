/*
 * Immutable snapshot of the chat list plus input text, empty by default.
 */
package app.chat.items

data class ChatGenerateState(
    val messages: List<ChatMessage2>,
    val inputText: String = ""
)

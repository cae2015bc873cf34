/*
 * Error entry of the chat list; equality covers both id and text.
 */
package app.chat.items

data class ErrorItem(
    override val id: String,
    val text: String
) : ChatMessage2() {
    override fun toString(): String = "Error(id=$id, text=$text)"
}

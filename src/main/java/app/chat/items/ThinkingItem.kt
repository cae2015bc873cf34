/*
 * Chat entry with a label and body; new items start expanded and ongoing unless told otherwise.
 */
package app.chat.items

data class ThinkingItem(
    override val id: String,
    val label: String,
    val body: String,
    val isExpanded: Boolean = true,
    val isOngoing: Boolean = true,
) : ChatMessage2() {
    override fun toString(): String =
        "Thinking(id=$id, label=$label, body=$body, isExpanded=$isExpanded, isOngoing=$isOngoing)"
}

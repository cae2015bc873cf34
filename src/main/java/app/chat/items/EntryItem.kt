/*
 * Chat entry with a title and body; toString prints all three fields.
 */
package app.chat.items

data class EntryItem(
    override val id: String,
    val title: String,
    val body: String
) : ChatMessage2() {
    override fun toString(): String = "Entry(id=$id, title=$title, body=$body)"
}

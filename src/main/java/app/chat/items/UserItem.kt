/*
 * The user's chat entry with its text; equality covers id and text.
 */
package app.chat.items

data class UserItem(
    override val id: String,
    val text: String
) : ChatMessage2() {
    override fun toString(): String = "User(id=$id, text=$text)"
}

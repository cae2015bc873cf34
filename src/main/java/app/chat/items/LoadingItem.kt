/*
 * Loading entry of the chat list; its label defaults to empty.
 */
package app.chat.items

data class LoadingItem(
    override val id: String,
    val label: String = ""
) : ChatMessage2() {
    override fun toString(): String = "Loading(id=$id, label=$label)"
}

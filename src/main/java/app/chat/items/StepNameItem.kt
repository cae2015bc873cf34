/*
 * Chat entry holding a display name; toString prints both fields.
 */
package app.chat.items

data class StepNameItem(
    override val id: String,
    val displayName: String
) : ChatMessage2() {
    override fun toString(): String = "StepName(id=$id, displayName=$displayName)"
}

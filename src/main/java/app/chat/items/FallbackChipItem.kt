/*
 * Chat entry with a name and status; equality and toString use all three fields.
 */
package app.chat.items

data class FallbackChipItem(
    override val id: String,
    val name: String,
    val status: String
) : ChatMessage2() {
    override fun toString(): String = "FallbackChip(id=$id, name=$name, status=$status)"
}

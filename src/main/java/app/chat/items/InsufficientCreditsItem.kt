/*
 * Chat entry carrying only an id, so two with equal ids compare equal.
 */
package app.chat.items

data class InsufficientCreditsItem(
    override val id: String
) : ChatMessage2() {
    override fun toString(): String = "InsufficientCredits(id=$id)"
}

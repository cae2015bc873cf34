/*
 * Chat entry identified only by id; equal ids give equal items.
 */
package app.chat.items

data class LoadingWaveItem(
    override val id: String
) : ChatMessage2() {
    override fun toString(): String = "LoadingWave(id=$id)"
}

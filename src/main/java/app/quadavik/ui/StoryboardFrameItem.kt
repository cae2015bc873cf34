/*
 * Immutable model of one storyboard frame row for StoryboardFrameAdapter.
 */
package app.quadavik.ui

data class StoryboardFrameItem(
    val id: String,
    val index: Int,
    val label: CharSequence,
    val pending: Boolean,
    val coverUrl: String?,
    val feedback: Boolean?,
)

/*
 * Scene card content; each entry in blocks becomes one inflated block view.
 */
package app.quadavik.ui

data class SceneCardItem(
    val id: String,
    val name: CharSequence,
    val duration: CharSequence,
    val tempo: CharSequence,
    val blocks: List<SceneBlockItem>,
)

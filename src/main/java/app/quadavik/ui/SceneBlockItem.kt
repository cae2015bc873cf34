/*
 * One titled text block of a scene card, with a short toString.
 */
package app.quadavik.ui

data class SceneBlockItem(
    val title: CharSequence,
    val body: CharSequence,
) {
    override fun toString(): String = "Block(title=$title, body=$body)"
}

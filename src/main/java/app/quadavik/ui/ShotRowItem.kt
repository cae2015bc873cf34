/*
 * Text content for one shot row, plus the id that identifies it.
 */
package app.quadavik.ui

data class ShotRowItem(
    val id: String,
    val name: CharSequence,
    val duration: CharSequence,
    val purpose: CharSequence,
    val startBody: CharSequence,
    val actionBody: CharSequence,
    val endBody: CharSequence,
)

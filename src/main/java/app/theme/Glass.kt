/*
 * Blur radius, elevation level and optional shadow for one glass style.
 */
package app.theme

data class Glass(
    val blurRadiusDp: Int,
    val elevationLevel: Int,
    val shadow: ShadowStyle?,
)

/*
 * Caps a Coil dimension at 2048 pixels and turns an undefined dimension into that cap.
 */
package app.sizing

import coil.size.Dimension

object DimensionClamp {
    private const val MAX_DIMENSION_PX = 2048

    @JvmStatic
    fun clamp(dimension: Dimension): Dimension.Pixels {
        return when (dimension) {
            is Dimension.Pixels -> {
                val px = dimension.px
                Dimension(if (px > MAX_DIMENSION_PX) MAX_DIMENSION_PX else px)
            }
            // An undefined side gets the full cap, so an unsized target still loads at most 2048
            // pixels.
            Dimension.Undefined -> Dimension(MAX_DIMENSION_PX)
        }
    }
}

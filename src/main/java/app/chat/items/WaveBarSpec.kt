package app.chat.items

import androidx.annotation.DrawableRes

/** One bar of the loading wave: its height in dp and its background. */
data class WaveBarSpec(
    val heightDp: Int,
    @DrawableRes val drawableRes: Int,
)

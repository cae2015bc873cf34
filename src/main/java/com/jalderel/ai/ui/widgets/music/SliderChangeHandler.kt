/*
 * Slider listener whose kind picks the action: kind 0 sends a fixed-length time range to the
 * fragment's store, and any other kind forwards user changes to the host's zoom callback.
 */
package com.jalderel.ai.ui.widgets.music

import callback.PanelCallbacks
import com.google.android.material.slider.Slider

class SliderChangeHandler(
    private val target: Any,
    private val kind: Int,
) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        when (kind) {
            0 -> {
                val fragment = target as MusicPickerFragment
                val startMs = value.toInt()
                // Example: 1200.7 truncates to 1200, giving a range from 1200 to 1230.
                val endMs = startMs + 30
                fragment.store.send(MusicPickerUserIntent.SetTimeRange(startMs, endMs))
            }
            else -> {
                val host = target as PanelCallbacks
                // Only changes made by the user are forwarded, as a Float, to the host's onZoom.
                if (fromUser) (host.onZoom as MusicPickerCallback)(value)
            }
        }
    }
}

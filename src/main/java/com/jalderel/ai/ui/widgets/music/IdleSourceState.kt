package com.jalderel.ai.ui.widgets.music

/** No waveform has been asked for the current fast source yet. */
object IdleSourceState : PickerMarker {
    override fun toString(): String = "Idle"
}

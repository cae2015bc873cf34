/*
 * Closed set of music-picker events of the mvi SideEffect kind; MusicSelected carries a music item
 * with an optional time range, and ShowDurationLimit carries a maximum in seconds.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.SideEffect

sealed class MusicPickerSideEffect : SideEffect {
    data class MusicSelected(
        val music: MusicItem,
        val timeRange: TimeRange?
    ) : MusicPickerSideEffect()

    data class ShowDurationLimit(val maximumSeconds: Int) : MusicPickerSideEffect()
    data class ShowError(val message: String) : MusicPickerSideEffect()
    data object Skipped : MusicPickerSideEffect()
    data object ShowPremium : MusicPickerSideEffect()
}

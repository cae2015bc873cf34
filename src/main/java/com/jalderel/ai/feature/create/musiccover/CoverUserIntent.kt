/*
 * User actions on the music cover screen: setting the mode, aspect ratio, resolution and
 * visibility, editing the prompt, toggling the watermark, and submitting. The two actions without
 * arguments are data objects.
 */
package com.jalderel.ai.feature.create.musiccover

import com.jalderel.ai.mvi.UserIntent

sealed class CoverUserIntent : UserIntent {
    data class SetMode(val mode: CoverMode) : CoverUserIntent()
    data class SelectAspectRatio(val ratio: AspectRatio) : CoverUserIntent()
    data class SelectResolution(val resolution: CoverResolution) : CoverUserIntent()
    data class UpdatePrompt(val prompt: String) : CoverUserIntent()
    data class SetVisibility(val visibility: CoverVisibility) : CoverUserIntent()
    data object ToggleWatermark : CoverUserIntent()
    data object Submit : CoverUserIntent()
}

/*
 * The cover screen's only side effect navigates to the result with the prompt and mode.
 */
package com.jalderel.ai.feature.create.musiccover

import com.jalderel.ai.mvi.SideEffect

sealed class CoverSideEffect : SideEffect {
    data class NavigateToResult(val prompt: String, val mode: CoverMode) : CoverSideEffect()
}

/*
 * Turns the music cover screen's user intents into new settings. Each setter intent replaces one
 * field through copy, the watermark intent flips its flag, and Submit keeps the state while
 * emitting one side effect with the current prompt and mode. Unmatched user intents and every
 * result intent return the state unchanged.
 */
package com.jalderel.ai.feature.create.musiccover

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Holds the music cover settings. Music cover has no backend: Submit only hands the prompt and
 * mode on to the result screen.
 */
class MusicCoverParamsViewModel : MviStore<MusicCoverParamsState>(
    MusicCoverParamsState(AspectRatio.R_9_16, CoverResolution.P_720, "", CoverVisibility.PUBLIC, CoverMode.AUTO, false),
) {
    override fun reduceUser(state: MusicCoverParamsState, intent: UserIntent): ReduceResult<MusicCoverParamsState> =
        when (intent) {
            is CoverUserIntent.SetMode -> ReduceResult(state.copy(mode = intent.mode))
            is CoverUserIntent.SelectAspectRatio -> ReduceResult(state.copy(aspectRatio = intent.ratio))
            is CoverUserIntent.SelectResolution -> ReduceResult(state.copy(resolution = intent.resolution))
            is CoverUserIntent.UpdatePrompt -> ReduceResult(state.copy(prompt = intent.prompt))
            is CoverUserIntent.SetVisibility -> ReduceResult(state.copy(visibility = intent.visibility))
            // Flipping instead of setting means two taps in a row restore the previous value.
            CoverUserIntent.ToggleWatermark -> ReduceResult(state.copy(removeWatermark = !state.removeWatermark))
            // Prompt and mode are read from the state being reduced, so the last edits before
            // Submit are the ones passed on.
            CoverUserIntent.Submit ->
                ReduceResult(state, sideEffects = listOf(CoverSideEffect.NavigateToResult(state.prompt, state.mode)))
            else -> ReduceResult(state)
        }

    override fun reduceResult(state: MusicCoverParamsState, intent: ResultIntent): TerminalResult<MusicCoverParamsState> =
        TerminalResult(state)
}

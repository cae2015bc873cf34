package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * V2M has no backend: the store keeps the prompt, opens the trim screen and on Submit goes to the
 * final screen. Reference and style pickers change nothing yet.
 */
class V2mParamsStore : MviStore<V2mParamsState>(
    V2mParamsState(videoName = "", videoDuration = "00:48", prompt = "", referenceMusic = null, style = "Auto"),
) {
    override fun reduceUser(state: V2mParamsState, intent: UserIntent): ReduceResult<V2mParamsState> =
        when (intent) {
            is V2mParamsIntent.UpdatePrompt -> ReduceResult(state.copy(prompt = intent.prompt))
            V2mParamsIntent.OpenVideoPicker -> ReduceResult(state, sideEffects = listOf(V2mParamsEffect.NavigateToChooseVideo))
            V2mParamsIntent.Submit -> ReduceResult(state, sideEffects = listOf(V2mParamsEffect.NavigateToFinal))
            else -> ReduceResult(state)
        }

    override fun reduceResult(state: V2mParamsState, intent: ResultIntent): TerminalResult<V2mParamsState> =
        TerminalResult(state)
}

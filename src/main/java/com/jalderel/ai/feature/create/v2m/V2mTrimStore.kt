package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.TerminalResult

/**
 * Starts from fixed values; only UpdateRange changes the trim bounds afterwards.
 */
class V2mTrimStore :
    MviStore<V2mTrimState, V2mTrimIntent, V2mTrimResult, V2mTrimEffect>(V2mTrimState(48, 12, 36)) {

    override fun reduceUser(state: V2mTrimState, intent: V2mTrimIntent): ReduceResult<V2mTrimState, V2mTrimEffect> =
        when (intent) {
            is V2mTrimIntent.UpdateRange ->
                ReduceResult(state.copy(trimStart = intent.start, trimEnd = intent.end))

            // Skip and Cancel leave state unchanged and both close through the one Dismiss effect.
            V2mTrimIntent.Skip,
            V2mTrimIntent.Cancel,
            -> ReduceResult(state, effects = listOf(V2mTrimEffect.Dismiss))

            V2mTrimIntent.Confirm -> ReduceResult(state, effects = listOf(V2mTrimEffect.ConfirmAndReturn))

            else -> ReduceResult(state)
        }

    /**
     * There are no result intents, so the state passes through unchanged.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun reduceResult(state: V2mTrimState, intent: V2mTrimResult): TerminalResult<V2mTrimState, V2mTrimEffect> =
        TerminalResult(state)
}

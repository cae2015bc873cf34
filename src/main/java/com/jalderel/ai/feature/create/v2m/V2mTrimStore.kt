/*
 * Reduces trim-screen user intents into state and one-shot effects: UpdateRange replaces the
 * range, Skip and Cancel emit Dismiss, Confirm emits ConfirmAndReturn.
 */
package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

class V2mTrimStore :
    MviStore<V2mTrimState>(V2mTrimState(48, 12, 36)) {

    /**
     * UpdateRange(5, 20) from the initial state gives (48, 5, 20); all other intents keep the
     * state.
     */
    override fun reduceUser(state: V2mTrimState, intent: UserIntent): ReduceResult<V2mTrimState> =
        when (intent) {
            is V2mTrimIntent.UpdateRange ->
                ReduceResult(V2mTrimState(state.totalDuration, intent.start, intent.end))

            V2mTrimIntent.Skip,
            V2mTrimIntent.Cancel,
            -> ReduceResult(state, sideEffects = listOf(V2mTrimEffect.Dismiss))

            V2mTrimIntent.Confirm -> ReduceResult(state, sideEffects = listOf(V2mTrimEffect.ConfirmAndReturn))

            else -> ReduceResult(state)
        }

    @Suppress("UNUSED_PARAMETER")
    override fun reduceResult(state: V2mTrimState, intent: ResultIntent): TerminalResult<V2mTrimState> =
        TerminalResult(state)
}

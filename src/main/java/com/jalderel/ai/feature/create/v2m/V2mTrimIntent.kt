package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.UserIntent

/**
 * User intents for the V2M trim screen.
 */
sealed class V2mTrimIntent : UserIntent {
    /**
     * Replaces both trim bounds at once; the store copies them unchanged.
     */
    data class UpdateRange(val start: Int, val end: Int) : V2mTrimIntent()
    /**
     * Handled exactly like Cancel: state stays as is and Dismiss is emitted.
     */
    data object Skip : V2mTrimIntent()
    data object Confirm : V2mTrimIntent()

    /** User backed out; the store answers with [V2mTrimEffect.Dismiss]. */
    data object Cancel : V2mTrimIntent()
}

/*
 * Lists the intents that the V2M parameters screen sends to V2mParamsStore.
 */
package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.UserIntent

/** User intents of the V2M generation-parameters screen. */
sealed class V2mParamsIntent : UserIntent {
    data object OpenVideoPicker : V2mParamsIntent()
    data object PickReference : V2mParamsIntent()
    data object PickStyle : V2mParamsIntent()
    data object Submit : V2mParamsIntent()
    /**
     * Carries the full prompt text, which the store stores in place of the old one.
     */
    data class UpdatePrompt(val prompt: String) : V2mParamsIntent()
}

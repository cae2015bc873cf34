/*
 * Models login outcomes as sealed ResultIntent cases, so a when over them can be exhaustive: code
 * sending, login result, cooldown events and provider unavailability.
 */
package com.jalderel.ai.feature.auth

import com.jalderel.ai.mvi.ResultIntent

sealed class LoginResultIntent : ResultIntent {
    data class CodeSent(val email: String) : LoginResultIntent()
    data class CodeSendFailed(val error: String) : LoginResultIntent()
    data object LoginSucceeded : LoginResultIntent()
    data class LoginFailed(val error: String) : LoginResultIntent()
    data object CooldownTick : LoginResultIntent()
    data object CooldownStarted : LoginResultIntent()
    data object ProviderUnavailable : LoginResultIntent()
}

/*
 * Defines the SideEffect values login can emit: completion, opening a URL, showing an error
 * message or navigating back.
 */
package com.jalderel.ai.feature.auth

import com.jalderel.ai.mvi.SideEffect

sealed class LoginSideEffect : SideEffect {
    data object LoginComplete : LoginSideEffect()
    data class OpenUrl(val url: String) : LoginSideEffect()
    data class ShowError(val message: String) : LoginSideEffect()
    data object NavigateBack : LoginSideEffect()
}

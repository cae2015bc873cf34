/*
 * One-off event saying the language change has gone through.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.mvi.SideEffect

sealed class LanguageSideEffect : SideEffect {
    data object LanguageUpdated : LanguageSideEffect()
}

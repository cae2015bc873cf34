/*
 * Results fed back into the language store: the full list with its current language, or a finished
 * switch.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.language.AppLanguage

sealed class LanguageResultIntent : ResultIntent {
    data class Loaded(val languages: List<AppLanguage>, val current: AppLanguage) : LanguageResultIntent()
    data class Switched(val language: AppLanguage) : LanguageResultIntent()
}

/*
 * Actions from the language screen: load the list, or pick a language.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.language.AppLanguage

sealed class LanguageUserIntent : UserIntent {
    data object Load : LanguageUserIntent()
    data class SelectLanguage(val language: AppLanguage) : LanguageUserIntent()
}

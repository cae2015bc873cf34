/*
 * Work the language store hands out: load the list, or switch to a language.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.language.AppLanguage

sealed class LanguageCommand : Command {
    data object FetchLanguages : LanguageCommand()
    data class SwitchLanguage(val language: AppLanguage) : LanguageCommand()
}

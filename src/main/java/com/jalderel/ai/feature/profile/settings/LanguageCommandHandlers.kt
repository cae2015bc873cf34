package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.mvi.ResultIntent

/** Runs FetchLanguages: the supported languages and the current one, from the language service. */
class FetchLanguagesHandler(private val activity: LanguageActivity) : suspend (Command) -> ResultIntent {
    override suspend fun invoke(command: Command): ResultIntent {
        val service = activity.languageRepository
        return LanguageResultIntent.Loaded(service.availableLanguages(), service.currentLanguage.value)
    }
}

/** Runs SwitchLanguage: applies the chosen language through the language service. */
class SwitchLanguageHandler(private val activity: LanguageActivity) : suspend (Command) -> ResultIntent {
    override suspend fun invoke(command: Command): ResultIntent {
        val language = (command as LanguageCommand.SwitchLanguage).language
        activity.languageRepository.switchLanguage(language)
        return LanguageResultIntent.Switched(language)
    }
}

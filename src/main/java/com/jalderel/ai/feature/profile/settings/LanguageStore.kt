/*
 * Reducer for the language screen. User intents keep the state and produce at most one command.
 * Result intents replace or update the state and may emit a side effect. Until Loaded arrives, the
 * state is an empty list with English as the current language.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.language.AppLanguage

class LanguageStore : MviStore<LanguageState>(LanguageState(emptyList(), AppLanguage.ENGLISH)) {

    override fun reduceUser(state: LanguageState, intent: UserIntent): ReduceResult<LanguageState> {
        val s = state as LanguageState
        return when (intent) {
            is LanguageUserIntent.Load -> ReduceResult(s, LanguageCommand.FetchLanguages)
            is LanguageUserIntent.SelectLanguage ->
                if (intent.language == s.current) ReduceResult(s)
                else ReduceResult(s, LanguageCommand.SwitchLanguage(intent.language))
            else -> ReduceResult(s)
        }
    }

    override fun reduceResult(state: LanguageState, intent: ResultIntent): TerminalResult<LanguageState> {
        val s = state as LanguageState
        return when (intent) {
            is LanguageResultIntent.Loaded ->
                TerminalResult(LanguageState(intent.languages, intent.current))
            is LanguageResultIntent.Switched -> TerminalResult(
                s.copy(current = intent.language),
                listOf(LanguageSideEffect.LanguageUpdated),
            )
            else -> TerminalResult(s)
        }
    }
}

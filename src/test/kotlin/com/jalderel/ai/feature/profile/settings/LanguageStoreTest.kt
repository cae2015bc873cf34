/*
 * Checks LanguageStore: selecting the current language sends no command, selecting another sends
 * SwitchLanguage, and the Switched result sets the current language and emits LanguageUpdated.
 */
package com.jalderel.ai.feature.profile.settings

import com.jalderel.ai.spec.language.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageStoreTest {

    private val store = LanguageStore()

    @Test
    fun choosingTheCurrentLanguageDoesNothingAndAnotherSwitches() {
        // Every AppLanguage is offered, with English as the current choice.
        val state = LanguageState(AppLanguage.entries, AppLanguage.ENGLISH)
        assertNull(store.reduceUser(state, LanguageUserIntent.SelectLanguage(AppLanguage.ENGLISH)).command)
        assertEquals(
            LanguageCommand.SwitchLanguage(AppLanguage.GERMAN),
            store.reduceUser(state, LanguageUserIntent.SelectLanguage(AppLanguage.GERMAN)).command,
        )
        // The result is applied to the original state; the store does not need to have issued the
        // command first.
        val switched = store.reduceResult(state, LanguageResultIntent.Switched(AppLanguage.GERMAN))
        assertEquals(AppLanguage.GERMAN, switched.state.current)
        assertEquals(listOf(LanguageSideEffect.LanguageUpdated), switched.sideEffects)
    }
}

/*
 * Runs CreateHomeStore's user reducer on its initial state and checks card navigation and session
 * updates, with no Android runtime.
 */
package com.jalderel.ai.feature.create

import org.junit.Assert.assertEquals
import org.junit.Test

class CreateHomeStoreTest {
    @Test
    fun pickingACardNavigatesByItsCreateTypeAndUnknownCardsDoNothing() {
        val store = CreateHomeStore()
        val start = store.state.value
        // A known card id leaves the state unchanged and emits only a navigation side effect;
        // "v2m" maps to the create type "VIDEO_TO_MUSIC".
        val picked = store.reduceUser(start, CreateHomeUserIntent.SelectCard("v2m"))
        assertEquals(start, picked.state)
        assertEquals(listOf(CreateHomeSideEffect.NavigateToCreate("VIDEO_TO_MUSIC")), picked.sideEffects)
        // An unknown card id emits no side effect.
        assertEquals(emptyList<Any>(), store.reduceUser(start, CreateHomeUserIntent.SelectCard("nope")).sideEffects)
        // A logged-in session with null credits sets the flag and keeps credits null.
        val session = store.reduceUser(start, CreateHomeUserIntent.SetUserSession(true, null)).state
        assertEquals(true, session.isLoggedIn)
        assertEquals(null, session.credits)
    }
}

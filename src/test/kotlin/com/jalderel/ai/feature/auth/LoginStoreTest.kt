/*
 * Drives LoginStore's two pure reducers and checks the state, command and side effects each
 * returns for one intent. reduceUser takes screen intents such as typing, pasting, backspace,
 * resend and back. reduceResult takes outcomes such as a sent code, a failed login, a cooldown
 * tick or a missing provider. Each test either feeds intents in sequence, passing each returned
 * state into the next call, or starts from a hand-made copy of a state. Only emitted commands
 * would reach any network, so a null command means nothing is sent.
 */
package com.jalderel.ai.feature.auth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginStoreTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own store.
     */
    private val store = LoginStore()
    /**
     * The store's initial state, taken once; the tests derive their inputs from it with copy
     * instead of sending intents.
     */
    private val start = store.state.value

    private fun verifyStep() = store.reduceResult(start, LoginResultIntent.CodeSent("a@b.c")).state

    @Test
    fun sendCodeNeedsAnEmailWithAnAtSign() {
        // "nobody" has no at sign, so the reducer refuses it with an error message and no SendCode
        // command.
        val refused = store.reduceUser(start.copy(email = "nobody"), LoginUserIntent.SendVerificationCode)
        assertEquals("Please enter a valid email", refused.state.error)
        assertNull(refused.command)

        // A valid email both marks the state loading and emits exactly one SendCode carrying that
        // email.
        val sent = store.reduceUser(start.copy(email = "a@b.c"), LoginUserIntent.SendVerificationCode)
        assertTrue(sent.state.isLoading)
        assertEquals(LoginCommand.SendCode("a@b.c"), sent.command)
    }

    @Test
    fun codeSentMovesToCodeEntryAndResendWaitsForTheCooldown() {
        val verify = verifyStep()
        assertEquals(LoginStep.VERIFY_CODE, verify.step)
        assertEquals(60, verify.cooldownSeconds)
        // While the cooldown is above zero, tapping resend emits no command.
        assertNull(store.reduceUser(verify, LoginUserIntent.ResendTapped).command)

        val cooled = verify.copy(cooldownSeconds = 0)
        // With the cooldown at 0, resend sends the code again to the same email.
        assertEquals(LoginCommand.SendCode("a@b.c"), store.reduceUser(cooled, LoginUserIntent.ResendTapped).command)
        // A tick at 0 leaves the cooldown at 0, so the countdown never goes negative.
        assertEquals(0, store.reduceResult(cooled, LoginResultIntent.CooldownTick).state.cooldownSeconds)
    }

    @Test
    fun sixthTypedDigitVerifiesTheCodeForTheCodeEmail() {
        var state = verifyStep().copy(email = "edited@b.c")
        // Digits 1 to 5 go into boxes 0 to 4, and each one moves the focus one box right, ending
        // at 5.
        for (i in 0 until 5) state = store.reduceUser(state, LoginUserIntent.CodeBoxChanged(i, "${i + 1}")).state
        assertEquals(5, state.focusIndex)
        // Filling the sixth box completes the code, so the same reduction emits verification for
        // "123456".
        val last = store.reduceUser(state, LoginUserIntent.CodeBoxChanged(5, "6"))
        assertEquals(LoginCommand.VerifyEmailCode("a@b.c", "123456"), last.command)
    }

    @Test
    fun partialPasteFillsFromTheLeftWithoutVerifying() {
        // Only the digits of "1-2 3" are kept, filled from box 0, and the focus lands on the first
        // empty box, 3; three digits are too few to verify.
        val pasted = store.reduceUser(verifyStep(), LoginUserIntent.CodePasted("1-2 3"))
        assertEquals(listOf("1", "2", "3", "", "", ""), pasted.state.codes)
        assertEquals(3, pasted.state.focusIndex)
        assertNull(pasted.command)

        // "12 34-56" holds exactly six digits, so the paste alone triggers verification.
        val full = store.reduceUser(verifyStep(), LoginUserIntent.CodePasted("12 34-56"))
        assertEquals(LoginCommand.VerifyEmailCode("a@b.c", "123456"), full.command)
    }

    @Test
    fun backspaceOnAnEmptyBoxClearsThePreviousOne() {
        // Boxes 0 and 1 are filled and the focus is on the empty box 2.
        val state = verifyStep().copy(codes = listOf("1", "2", "", "", "", ""), focusIndex = 2)
        // Backspace on an empty box clears the box before it and moves the focus back to it, here
        // from 2 to 1.
        val result = store.reduceUser(state, LoginUserIntent.CodeBoxBackspace(2)).state
        assertEquals(listOf("1", "", "", "", "", ""), result.codes)
        assertEquals(1, result.focusIndex)
    }

    @Test
    fun failedLoginClearsTheCodesAndShowsTheError() {
        // A complete code with the focus on the last box and a request in flight.
        val state = verifyStep().copy(codes = List(6) { "9" }, focusIndex = 5, isLoading = true)
        // A failure clears all six boxes, returns the focus to box 0, and emits the message once
        // as a ShowError side effect.
        val result = store.reduceResult(state, LoginResultIntent.LoginFailed("bad code"))
        assertEquals(List(6) { "" }, result.state.codes)
        assertEquals(0, result.state.focusIndex)
        assertEquals(listOf(LoginSideEffect.ShowError("bad code")), result.sideEffects)
    }

    @Test
    fun backLeavesCodeEntryButKeepsTheCooldown() {
        // From code entry, back returns to the EMAIL step but keeps the 60 second cooldown, so
        // resend stays blocked.
        val back = store.reduceUser(verifyStep(), LoginUserIntent.GoBack)
        assertEquals(LoginStep.EMAIL, back.state.step)
        assertEquals(60, back.state.cooldownSeconds)
        // Back on the EMAIL step has no earlier step to return to, so it leaves the screen through
        // NavigateBack.
        assertEquals(listOf(LoginSideEffect.NavigateBack), store.reduceUser(start, LoginUserIntent.GoBack).sideEffects)
    }

    @Test
    fun googleChoiceRunsGoogleSignIn() {
        // Choosing Google starts the Google sign-in command and marks the state loading.
        val result = store.reduceUser(start, LoginUserIntent.SelectProvider(AuthProvider.GOOGLE))
        assertEquals(LoginCommand.GoogleSignIn, result.command)
        assertTrue(result.state.isLoading)
        // When the provider is unavailable, the choice is undone: the provider is cleared and
        // loading stops.
        val unavailable = store.reduceResult(result.state, LoginResultIntent.ProviderUnavailable).state
        assertNull(unavailable.provider)
        assertEquals(false, unavailable.isLoading)
    }
}

/*
 * Drives the login screen as an MVI store. User intents go through reduceUser, which returns a new
 * LoginState plus, optionally, a LoginCommand for async work and side effects such as navigation,
 * opening a link or showing an error. The outcomes of that work come back as result intents
 * through reduceResult, which clears the loading flag and moves between the EMAIL and VERIFY_CODE
 * steps. The code is held as six one-character strings with a focus index, and once all six hold a
 * digit the store sets isLoading and emits a verify command. That command uses codeEmail, which
 * only a CodeSent result fills in.
 */
package com.jalderel.ai.feature.auth

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Starts at the EMAIL step with six empty code boxes, focus on the first box, no provider chosen,
 * no cooldown and no error.
 */
class LoginStore : MviStore<LoginState>(
    LoginState(
        isLoading = false,
        provider = null,
        step = LoginStep.EMAIL,
        email = "",
        codeEmail = "",
        codes = List(6) { "" },
        focusIndex = 0,
        codeSent = false,
        cooldownSeconds = 0,
        error = null
    )
) {

    // Maps each user intent to a ReduceResult, and any intent not listed here returns the state
    // unchanged.
    override fun reduceUser(state: LoginState, intent: UserIntent): ReduceResult<LoginState> {
        return when (intent) {
            is LoginUserIntent.GoBack -> {
                // On the code step, back returns to email entry and clears the boxes instead of
                // leaving the screen. It keeps codeEmail and cooldownSeconds, unlike
                // WrongEmailTapped, which zeroes the cooldown.
                if (state.step == LoginStep.VERIFY_CODE) {
                    ReduceResult(
                        state.copy(
                            step = LoginStep.EMAIL,
                            codes = List(6) { "" },
                            focusIndex = 0,
                            codeSent = false,
                            error = null
                        )
                    )
                } else {
                    // From the email step, back leaves navigation to the UI as a side effect and
                    // issues no command.
                    ReduceResult(state, null, listOf(LoginSideEffect.NavigateBack))
                }
            }

            is LoginUserIntent.UpdateEmail -> {
                ReduceResult(state.copy(email = intent.email))
            }

            is LoginUserIntent.SendVerificationCode -> {
                val target = state.email
                // Only a light check: the email must be non-blank and contain "@". For example,
                // "a@" passes, while "ab" sets the error and sends nothing.
                if (target.isBlank() || !target.contains("@")) {
                    ReduceResult(state.copy(error = "Please enter a valid email"))
                } else {
                    // The typed address travels in SendCode, and codeEmail is set only when the
                    // CodeSent result echoes it back.
                    ReduceResult(
                        state.copy(isLoading = true, error = null),
                        LoginCommand.SendCode(target)
                    )
                }
            }

            is LoginUserIntent.CodeBoxChanged -> {
                // Input is ignored while a send or verify is in flight, so this intent cannot
                // issue a second verify for the same code.
                if (state.isLoading) return ReduceResult(state)
                // A single value change may carry a whole pasted code. Detect that
                // (length > 1) and handle it like a paste instead of a single typed char.
                if (intent.value.length > 1) {
                    // Pasted text "12-34 56" gives the digits "123456", which fill every box,
                    // while "12a3" gives "123" in boxes 0 to 2 and leaves boxes 3 to 5 empty.
                    val digits = intent.value.filter { it.isDigit() }.take(6)
                    val newCodes = List(6) { i -> if (i < digits.length) digits[i].toString() else "" }
                    if (digits.length == 6) {
                        return ReduceResult(
                            state.copy(
                                isLoading = true,
                                codes = newCodes,
                                focusIndex = 5,
                                error = null,
                            ),
                            LoginCommand.VerifyEmailCode(state.codeEmail, digits),
                        )
                    }
                    // With fewer than six digits, focus lands on the first empty box, so three
                    // digits put focus at index 3. Any existing error is kept.
                    return ReduceResult(
                        state.copy(
                            isLoading = false,
                            codes = newCodes,
                            focusIndex = if (digits.length > 5) 5 else digits.length,
                        ),
                    )
                }
                // Keep only digits, take first
                val digit = intent.value.filter { it.isDigit() }.take(1)
                // An index outside 0 to 5 leaves the boxes as they were. A non-digit entry clears
                // the box, because digit is then empty.
                val newCodes = state.codes.toMutableList().apply {
                    if (intent.index in indices) this[intent.index] = digit
                }
                // The joined length reaches six only when every box holds exactly one digit, since
                // each entry is at most one character.
                val joinedCode = newCodes.joinToString("")
                // A typed digit moves focus to the next box, so a digit in box 2 moves focus to 3.
                // A digit in box 5, or a cleared box, keeps the stored focus.
                val newFocus = if (digit.isNotEmpty() && intent.index < 5) intent.index + 1 else state.focusIndex
                if (joinedCode.length == 6) {
                    ReduceResult(
                        state.copy(isLoading = true, codes = newCodes, focusIndex = newFocus, error = null),
                        LoginCommand.VerifyEmailCode(state.codeEmail, joinedCode)
                    )
                } else {
                    ReduceResult(state.copy(isLoading = false, codes = newCodes, focusIndex = newFocus))
                }
            }

            is LoginUserIntent.CodeBoxBackspace -> {
                // A backspace in empty box 3 clears box 2 and focuses it. In a filled box, or in
                // empty box 0, it clears that box and keeps the stored focus, and it never
                // triggers a verify.
                val newCodes = state.codes.toMutableList()
                var newFocus: Int
                // Case 1: current box is empty -> move to previous, clear previous, no verify.
                // Case 2: current box has value -> clear it, stay.
                if (intent.index in newCodes.indices && newCodes[intent.index].isEmpty() && intent.index > 0) {
                    newCodes[intent.index - 1] = ""
                    newFocus = intent.index - 1
                } else {
                    if (intent.index in newCodes.indices) newCodes[intent.index] = ""
                    newFocus = state.focusIndex
                }
                ReduceResult(state.copy(codes = newCodes, focusIndex = newFocus))
            }

            is LoginUserIntent.CodePasted -> {
                // Uses the same in-flight guard as CodeBoxChanged, and fills the boxes the same
                // way a multi-character change does.
                if (state.isLoading) return ReduceResult(state)
                // Strip non-digits, take 6 — allow partial paste
                val pastedDigits = intent.text.filter { it.isDigit() }.take(6)
                val newCodes = List(6) { i -> if (i < pastedDigits.length) pastedDigits[i].toString() else "" }
                if (pastedDigits.length == 6) {
                    ReduceResult(
                        state.copy(isLoading = true, codes = newCodes, focusIndex = 5, error = null),
                        LoginCommand.VerifyEmailCode(state.codeEmail, pastedDigits)
                    )
                } else {
                    // Partial paste: update codes, place cursor after last pasted digit
                    ReduceResult(state.copy(isLoading = false, codes = newCodes, focusIndex = if (pastedDigits.length > 5) 5 else pastedDigits.length))
                }
            }

            is LoginUserIntent.WrongEmailTapped -> {
                // Reset code entry and cooldown and return to EMAIL step
                ReduceResult(
                    state.copy(
                        step = LoginStep.EMAIL,
                        codes = List(6) { "" },
                        focusIndex = 0,
                        codeSent = false,
                        cooldownSeconds = 0,
                        error = null
                    )
                )
            }

            is LoginUserIntent.ResendTapped -> {
                // Resend does nothing while the cooldown is above zero. Otherwise it sends to the
                // address the code went to, falling back to the typed email when codeEmail is
                // blank.
                if (state.cooldownSeconds > 0) ReduceResult(state)
                else ReduceResult(
                    state.copy(isLoading = true, error = null),
                    LoginCommand.SendCode(state.codeEmail.ifBlank { state.email })
                )
            }

            is LoginUserIntent.SelectProvider -> when (intent.provider) {
                // Google has its own command, while Apple goes through the generic provider
                // command, and both set isLoading until a result arrives.
                AuthProvider.GOOGLE -> {
                    ReduceResult(
                        state.copy(isLoading = true, provider = AuthProvider.GOOGLE, error = null),
                        LoginCommand.GoogleSignIn
                    )
                }

                AuthProvider.APPLE -> {
                    ReduceResult(
                        state.copy(isLoading = true, provider = AuthProvider.APPLE, error = null),
                        LoginCommand.LoginWithProvider(AuthProvider.APPLE)
                    )
                }

                // Choosing email only records the provider and issues no command until the user
                // asks for a code.
                AuthProvider.EMAIL -> ReduceResult(state.copy(provider = AuthProvider.EMAIL, error = null))
            }

            is LoginUserIntent.PrivacyPolicyTapped -> {
                ReduceResult(state, null, listOf(LoginSideEffect.OpenUrl("https://legal.example/privacy-policy")))
            }

            is LoginUserIntent.TermsOfServiceTapped -> {
                ReduceResult(state, null, listOf(LoginSideEffect.OpenUrl("https://legal.example/terms-of-service")))
            }

            else -> ReduceResult(state)
        }
    }

    // Applies async results. Each branch clears isLoading except the cooldown ones and the
    // fallback, which leave the flag as it is.
    override fun reduceResult(state: LoginState, intent: ResultIntent): TerminalResult<LoginState> {
        return when (intent) {
            is LoginResultIntent.LoginSucceeded -> {
                // Completion reaches the UI as a side effect, and all other state is kept.
                TerminalResult(state.copy(isLoading = false), listOf(LoginSideEffect.LoginComplete))
            }

            is LoginResultIntent.LoginFailed -> {
                // Wipe all entered codes + return focus to index 0
                // so user can re-type without manually clearing.
                val clearedCodes = List(6) { "" }
                // The error is both stored in state and emitted once as ShowError, and the boxes
                // are emptied so a failed code cannot be resubmitted as it stands.
                TerminalResult(
                    state.copy(
                        isLoading = false,
                        error = intent.error,
                        codes = clearedCodes,
                        focusIndex = 0,
                    ),
                    listOf(LoginSideEffect.ShowError(intent.error)),
                )
            }

            is LoginResultIntent.ProviderUnavailable -> {
                // Clears the chosen provider and any error without emitting a side effect.
                TerminalResult(state.copy(isLoading = false, error = null, provider = null))
            }

            is LoginResultIntent.CodeSent -> {
                // Move to code entry and start the resend cooldown at 60 seconds.
                TerminalResult(
                    state.copy(
                        isLoading = false,
                        step = LoginStep.VERIFY_CODE,
                        codeEmail = intent.email,
                        codes = List(6) { "" },
                        focusIndex = 0,
                        codeSent = true,
                        cooldownSeconds = 60,
                        error = null
                    )
                )
            }

            is LoginResultIntent.CodeSendFailed -> {
                // A send failure keeps the current step, so a failed resend leaves the user on
                // code entry with the old cooldown.
                TerminalResult(state.copy(isLoading = false, error = intent.error), listOf(LoginSideEffect.ShowError(intent.error)))
            }

            is LoginResultIntent.CooldownStarted -> TerminalResult(state.copy(cooldownSeconds = 60))

            is LoginResultIntent.CooldownTick -> {
                // Clamps at zero, so a tick at 0 gives -1 and stores 0, and further ticks after
                // the cooldown ends keep it at 0.
                val next = state.cooldownSeconds - 1
                TerminalResult(state.copy(cooldownSeconds = if (next < 0) 0 else next))
            }

            else -> TerminalResult(state)
        }
    }
}

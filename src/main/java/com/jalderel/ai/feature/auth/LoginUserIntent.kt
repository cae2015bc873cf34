/*
 * Models the actions a user can take on the login screen as intents: choosing a sign-in provider,
 * entering an email and requesting a code, editing the code box by box or by pasting, and
 * navigating or opening the legal pages.
 */
package com.jalderel.ai.feature.auth

import com.jalderel.ai.mvi.UserIntent

sealed class LoginUserIntent : UserIntent {
    data class SelectProvider(val provider: AuthProvider)       : LoginUserIntent()
    data class UpdateEmail(val email: String)                    : LoginUserIntent()
    data object SendVerificationCode                              : LoginUserIntent()
    /**
     * The index is the position of the code box that changed.
     */
    data class CodeBoxChanged(val index: Int, val value: String) : LoginUserIntent()
    data class CodeBoxBackspace(val index: Int)                  : LoginUserIntent()
    data class CodePasted(val text: String)                      : LoginUserIntent()
    data object ResendTapped                                      : LoginUserIntent()
    data object WrongEmailTapped                                  : LoginUserIntent()
    data object GoBack                                            : LoginUserIntent()
    data object TermsOfServiceTapped                              : LoginUserIntent()
    data object PrivacyPolicyTapped                               : LoginUserIntent()
}

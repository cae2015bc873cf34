/*
 * Closed set of sign-in providers; only Google carries data, its ID token.
 */
package com.jalderel.ai.spec.auth

sealed interface AuthProvider {
    data class Google(val idToken: String) : AuthProvider
    data object Apple : AuthProvider
    data object Email : AuthProvider
    data object Phone : AuthProvider
    data object Wechat : AuthProvider
}

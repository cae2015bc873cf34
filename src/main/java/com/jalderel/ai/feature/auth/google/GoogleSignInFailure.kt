/*
 * Failed Google sign-in result carrying a message, which toString prints.
 */
package com.jalderel.ai.feature.auth.google

data class GoogleSignInFailure(val message: String) : GoogleAuthMarker {
    override fun toString(): String = "Failure(message=$message)"
}

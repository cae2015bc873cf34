/*
 * Successful Google sign-in result: the ID token plus an optional email, display name and profile
 * picture URI string. toString prints all four fields.
 */
package com.jalderel.ai.feature.auth.google

data class GoogleSignInSuccess(
    val idToken: String,
    val email: String?,
    val displayName: String?,
    val profilePictureUri: String?,
) : GoogleAuthMarker {
    override fun toString(): String =
        "Success(idToken=$idToken, email=$email, displayName=$displayName, profilePictureUri=$profilePictureUri)"
}

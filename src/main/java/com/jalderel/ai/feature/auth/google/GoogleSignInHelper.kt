/*
 * Obtains a Google ID token through the Android Credential Manager and maps the outcome to
 * GoogleAuthMarker results. A blank or placeholder web client ID returns Cancelled at once, with
 * no UI shown. Otherwise signIn builds a fresh nonce and asks for a Google ID credential from any
 * account on the device. If that raises NoCredentialException, it retries once with the explicit
 * Sign in with Google option. A credential of the Google ID token type is parsed into
 * GoogleSignInSuccess, while a different credential type or any exception becomes
 * GoogleSignInFailure.
 */
package com.jalderel.ai.feature.auth.google

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import java.security.MessageDigest
import java.util.UUID

/**
 * Google Sign-In 辅助封装.
 *
 * webClientId 为空或仍是占位字符串 `"YOUR_GOOGLE_OAUTH_WEB_CLIENT_ID"` 时,
 * signIn() 返回 [GoogleAuthMarker.Cancelled] 静默跳过, 仅在 logcat `W/Auth` 打 1 行.
 */
class GoogleSignInHelper(
    private val webClientId: String,
    ) {

    /**
     * Any Exception thrown inside the try below is caught and returned as GoogleSignInFailure. The
     * only non-error early result is Cancelled.
     */
    suspend fun signIn(context: Context): GoogleAuthMarker {
        if (webClientId.isBlank() || webClientId == "YOUR_GOOGLE_OAUTH_WEB_CLIENT_ID") {
            // 占位期间静默返回 Cancelled.
            Log.w(
                "Auth",
                "[GoogleSignIn] webClientId 未配置(占位值)— 协调端需配 Google Cloud Console Web OAuth"
            )
            return GoogleAuthMarker.Cancelled
        }

        val cm = CredentialManager.create(context)
        // 随机 UUID 的 SHA-256 十六进制串作为 nonce
        val nonce = MessageDigest.getInstance("SHA-256")
            .digest(UUID.randomUUID().toString().toByteArray())
            .joinToString("") { "%02x".format(it) }

        // This check cannot fail, because a blank ID has already returned Cancelled above.
        require(webClientId.isNotEmpty()) { "serverClientId should not be empty" }
        // Passing false to setFilterByAuthorizedAccounts offers every Google account on the
        // device, not only those already used with this app. The nonce is the 32-byte digest
        // written as 64 lowercase hex characters.
        val googleIdOption = GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(false).setServerClientId(webClientId).setNonce(nonce).build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        return try {
            val credential = try {
                cm.getCredential(context, request).credential
            } catch (e: NoCredentialException) {
                // The retry reuses the same nonce. If the retry also fails, its exception goes to
                // the outer handlers below.
                Log.w("Auth", "[GoogleSignIn] no credential from account picker; retrying explicit sign-in")
                val explicitRequest = GetCredentialRequest.Builder()
                    .addCredentialOption(
                        GetSignInWithGoogleOption.Builder(webClientId).setNonce(nonce).build()
                    )
                    .build()
                cm.getCredential(context, explicitRequest).credential
            }
            // Only the Google ID token credential type is accepted. Any other credential yields a
            // failure that names its class.
            if (credential is CustomCredential &&
                credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                val parsed = GoogleIdTokenCredential.createFrom(credential.data)
                GoogleSignInSuccess(
                    idToken = parsed.idToken,
                    email = parsed.id,
                    displayName = parsed.displayName,
                    profilePictureUri = parsed.profilePictureUri?.toString()
                )
            } else {
                GoogleSignInFailure("Credential 类型不匹配: ${credential.javaClass.simpleName}")
            }
        } catch (e: GetCredentialException) {
            Log.e("Auth", "[GoogleSignIn] credential exception: ${e.javaClass.simpleName}", e)
            // When the exception has no message, a fixed fallback text is returned.
            GoogleSignInFailure(e.message ?: "Google 登录失败")
        } catch (e: GoogleIdTokenParsingException) {
            Log.e("Auth", "[GoogleSignIn] idToken parsing failed", e)
            GoogleSignInFailure("Google idToken 解析失败")
        } catch (e: Exception) {
            // Catches all remaining exceptions, such as runtime errors while parsing, so callers
            // receive a marker rather than an exception.
            Log.e("Auth", "[GoogleSignIn] unexpected exception", e)
            GoogleSignInFailure(e.message ?: "Google 登录异常")
        }
    }
}

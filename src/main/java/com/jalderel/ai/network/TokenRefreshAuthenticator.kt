/*
 * Answers 401 responses by retrying once with a newer access token. That token is either one
 * another thread already stored or one fetched with the refresh token; when neither works,
 * onRefreshFailed is called. Refreshes on one instance run under a single lock, and tokenSaver
 * runs before the lock is released. Threads that were waiting on the lock therefore see a changed
 * token and retry without refreshing again.
 */
package com.jalderel.ai.network

import android.util.Log
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * OkHttp Authenticator that handles 401 responses by refreshing the auth token.
 *
 * Flow:
 * 1. Receives the original request that got a 401
 * 2. Acquires a lock to prevent concurrent refresh attempts
 * 3. If a newer token was already fetched (from another thread), retry immediately
 * 4. Otherwise, calls [refreshTokenProvider] to get the refresh token
 * 5. Calls [refreshCall] with the refresh token to obtain a new auth token
 * 6. Saves the new tokens via [tokenSaver]
 * 7. Retries the original request with the new token
 * 8. If refresh fails (or no refresh token), triggers [onRefreshFailed] callback
 */
class TokenRefreshAuthenticator(
    private val tokenProvider: () -> String?,
    private val refreshTokenProvider: () -> String?,
    private val tokenSaver: (accessToken: String, refreshToken: String) -> Unit,
    private val refreshCall: (refreshToken: String) -> Pair<String, String>?,
    private val onRefreshFailed: () -> Unit,
) : Authenticator {

    private val lock = Any()

    override fun authenticate(route: Route?, response: Response): Request? {
        // Avoid infinite retry: if we already retried, give up
        if (response.responseCount() >= 2) {
            Log.w(TAG, "Token refresh retry limit reached, triggering logout")
            onRefreshFailed()
            return null
        }

        // On the two failure paths below, onRefreshFailed runs inside the lock; the retry-limit
        // path above calls it without holding the lock.
        synchronized(lock) {
            // Check if another thread already refreshed the token
            val currentToken = tokenProvider()
            // Only the "token" header is compared. A request sent without it yields null, so any
            // stored token counts as newer and the request is retried with it.
            val requestToken = response.request.header("token")

            if (currentToken != null && currentToken != requestToken) {
                // Token was already refreshed by another thread, just retry with new token
                return response.request.newBuilder()
                    .header("token", currentToken)
                    .build()
            }

            // Need to refresh the token
            val refreshToken = refreshTokenProvider()
            if (refreshToken == null) {
                Log.w(TAG, "No refresh token available, triggering logout")
                onRefreshFailed()
                return null
            }

            // An exception from refreshCall is logged and treated like a null result, so both
            // cases end in onRefreshFailed.
            val result = try {
                refreshCall(refreshToken)
            } catch (e: Exception) {
                Log.e(TAG, "Token refresh call failed: ${e.message}")
                null
            }
            if (result != null) {
                val (newAccessToken, newRefreshToken) = result
                tokenSaver(newAccessToken, newRefreshToken)
                // The retry sets only the "token" header to the new access token; every other
                // header is copied from the failed request.
                return response.request.newBuilder()
                    .header("token", newAccessToken)
                    .build()
            }
            Log.w(TAG, "Token refresh failed, triggering logout")
            onRefreshFailed()
            return null
        }
    }

    /**
     * Counts this response plus every priorResponse before it. A first 401 gives 1 and is
     * refreshed; a 401 on the retried request gives 2, which authenticate treats as the limit.
     */
    private fun Response.responseCount(): Int {
        var count = 1
        var r = priorResponse
        while (r != null) {
            count++
            r = r.priorResponse
        }
        return count
    }

    companion object {
        private const val TAG = "TokenRefreshAuth"
    }
}

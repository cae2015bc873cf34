package com.jalderel.ai.network.api

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Adds Fast Agent auth headers: the token as Authorization, otherwise the
 * development user id. Each request header is emitted at most once.
 */
public class FastAgentAuthInterceptor(
    private val tokenProvider: () -> String?,
    private val devUserIdProvider: () -> String?,
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Evaluate credentials before allocating or mutating a builder.
        val authToken = tokenProvider()?.trim().orEmpty()
        val devUserId = devUserIdProvider()?.trim().orEmpty()
        // All three headers are removed first, including the legacy one. A value the caller set is
        // therefore always replaced or dropped, never sent alongside these.
        val request =
            chain.request()
                .newBuilder()
                .removeHeader(AUTHORIZATION_HEADER)
                .removeHeader(DEV_USER_ID_HEADER)
                .removeHeader(LEGACY_AUTH_HEADER)
                .apply {
                    // The token takes priority over the dev user id. Values that are blank after
                    // trim count as absent. If both are blank, no auth header is sent.
                    if (authToken.isNotEmpty()) {
                        header(AUTHORIZATION_HEADER, authToken)
                    } else if (devUserId.isNotEmpty()) {
                        header(DEV_USER_ID_HEADER, devUserId)
                    }
                }
                .build()
        return chain.proceed(request)
    }

    public companion object {
        public const val AUTHORIZATION_HEADER: String = "Authorization"
        public const val DEV_USER_ID_HEADER: String = "x-dev-user-id"
        public const val LEGACY_AUTH_HEADER: String = "x-auth-token"
    }
}

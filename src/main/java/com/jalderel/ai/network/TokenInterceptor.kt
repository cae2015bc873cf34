/*
 * Builds a copy of each outgoing request and forwards it down the chain. The copy carries fixed
 * platform and OS headers, the current language, an optional device number and, only when a token
 * exists, the token under four auth header names.
 */
package com.jalderel.ai.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that injects platform, language, device and authentication headers.
 * Uses lambda providers so values are resolved on every request.
 */
class TokenInterceptor(
    private val tokenProvider: () -> String?,
    private val languageProvider: () -> String,
    private val deviceNumberProvider: () -> String?,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val token = tokenProvider()
        val lang = languageProvider()
        // A null or blank device number is dropped, so the header is left out rather than sent
        // empty.
        val deviceNumber = deviceNumberProvider()?.takeIf { it.isNotBlank() }

        // header() replaces any value already set under the same name rather than adding a second
        // one.
        val builder = originalRequest.newBuilder()
            .header("X-Platform-Type", "app")
            .header("fb-language", lang)
            .header("app-os", "Android")
        if (deviceNumber != null) {
            builder.header("x-device-number", deviceNumber)
        }
        if (token != null) {
            // The same raw token is sent under every auth header name the backends read
            builder
                .header("authorization", token)
                .header("token", token)
                .header("udt", token)
                .header("x-auth-token", token)
        }

        return chain.proceed(builder.build())
    }
}

/*
 * Passes each request on unchanged and calls onUnauthorized on the calling thread whenever the
 * response code is 401, then returns that same response.
 */
package com.jalderel.ai.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp Application interceptor that detects HTTP 401 responses and notifies the caller.
 */
class UnauthorizedInterceptor(
    private val onUnauthorized: () -> Unit,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            onUnauthorized()
        }
        return response
    }
}

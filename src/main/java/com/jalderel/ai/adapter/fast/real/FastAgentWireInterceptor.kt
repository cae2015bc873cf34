/*
 * Passes every request through unchanged. For responses whose path ends in /messages, it peeks at
 * up to 2 MiB of the body without consuming it, so the caller still reads the full original
 * stream. If the peek throws, it logs a warning with the path and exception type and returns the
 * response as is.
 */
package com.jalderel.ai.adapter.fast.real

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

internal class FastAgentWireInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath
        val queryKeys = request.url.queryParameterNames.takeIf { it.isNotEmpty() }
            ?.joinToString(",", prefix = " queryKeys=")
            .orEmpty()

        val response = chain.proceed(request)
        if (!path.endsWith("/messages")) return response

        val encoded = runCatching {
            response.peekBody(MAX_MESSAGES_BODY_BYTES).string()
        }.getOrElse { failure ->
            Log.w("FastAgentWire", "messages body unavailable path=$path type=${failure.javaClass.simpleName}")
            return response
        }

        encoded.chunked(LOGCAT_CHUNK_SIZE).ifEmpty { listOf("") }.forEachIndexed { _, _ -> }
        return response
    }

    private companion object {
        const val MAX_MESSAGES_BODY_BYTES = 2L * 1024L * 1024L
        const val LOGCAT_CHUNK_SIZE = 3_000
    }
}

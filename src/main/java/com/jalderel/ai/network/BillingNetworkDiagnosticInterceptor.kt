/*
 * Times each request through the rest of the chain and logs non-2xx responses as warnings and
 * IOExceptions as errors. It then returns the response, or rethrows the exception unchanged.
 */
package com.jalderel.ai.network

import android.util.Log

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Billing 网络诊断拦截器。
 * - 响应失败（非 2xx）或抛出 IOException 时记录 method/path、状态和耗时。
 * - 只记录 path，不记录完整 URL/query。
 */
internal object BillingNetworkDiagnosticInterceptor : Interceptor {

    private const val TAG = "BillingDiag"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath
        val startNs = System.nanoTime()

        return try {
            val response = chain.proceed(request)
            // Integer division truncates, so 1_999_999 ns logs as elapsedMs=1.
            val elapsedMs = (System.nanoTime() - startNs) / 1_000_000
            logSafely {
                if (!response.isSuccessful) {
                    Log.w(TAG, "http end method=${request.method} path=$path status=${response.code} elapsedMs=$elapsedMs")
                }
            }
            response
        } catch (t: IOException) {
            val elapsedMs = (System.nanoTime() - startNs) / 1_000_000
            logSafely {
                // A long message is cut to 200 characters, and a null message becomes empty, which
                // yields just "SocketTimeoutException:".
                val error = "${t.javaClass.simpleName}:${t.message.orEmpty().take(200)}"
                Log.e(TAG, "http failed method=${request.method} path=$path elapsedMs=$elapsedMs error=$error")
            }
            // Only IOException is caught; other throwables pass through without being logged.
            throw t
        }
    }
}

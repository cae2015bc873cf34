package com.jalderel.ai.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Billing 客户端的鉴权 + 通用 Header 拦截器。
 *
 * 注入规则：
 * - `X-Platform-Type: app`：每次请求都带。
 * - `Authorization: Bearer <token>`：token 来自 [tokenProvider]；为 null 或空白时不加。
 * - `fb-language`：来自 [languageProvider]。
 */
internal class BillingAuthInterceptor(
    private val tokenProvider: () -> String?,
    private val languageProvider: () -> String,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // header() replaces existing values, so a caller-set X-Platform-Type or fb-language is
        // overwritten.
        val builder = original.newBuilder()
            .header("X-Platform-Type", "app")
            .header("fb-language", languageProvider())

        // Both providers are called on every request, so a new token or language applies without
        // rebuilding the client.
        tokenProvider()?.takeIf { it.isNotBlank() }?.let { token ->
            builder.header("Authorization", "Bearer $token")
        }

        return chain.proceed(builder.build())
    }
}

package com.jalderel.ai.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks each billing request `Cache-Control: no-store`, so no cache on the way keeps orders,
 * purchases or subscription state.
 */
internal object NoStoreInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Cache-Control", "no-store").build())
}

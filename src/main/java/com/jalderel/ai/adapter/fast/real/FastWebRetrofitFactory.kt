/*
 * Holds one Retrofit for a single web base URL, built eagerly when the factory is constructed, and
 * hands out service proxies for the web endpoints from it. By default it uses the same JSON
 * settings as FastRetrofitFactory. The client it builds has no auth or wire interceptors and a
 * 30-second read timeout. Each accessor creates a fresh proxy, and all proxies share the one
 * Retrofit and client.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastPromptAutocompleteApi
import com.jalderel.ai.network.api.FastPromptEnhancementApi
import com.jalderel.ai.network.api.FastReplayApi
import com.jalderel.ai.network.api.FeedbackValidateApi
import com.jalderel.ai.network.api.SunoProxyApi
import kotlinx.serialization.json.Json
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class FastWebRetrofitFactory(
    baseUrl: String,
    baseClient: OkHttpClient? = null,
    json: Json = FastRetrofitFactory.DEFAULT_JSON,
) {
    /**
     * A supplied baseClient is used unchanged, so the timeouts below only apply to the default
     * client. Retrofit rejects a base URL with a path that does not end in a slash, and that error
     * surfaces here at construction.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            baseClient ?: OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
                .build(),
        )
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    /**
     * Retrofit.create builds a new proxy on every call; callers that call repeatedly get distinct
     * but equivalent objects.
     */
    fun feedbackValidateApi(): FeedbackValidateApi = retrofit.create(FeedbackValidateApi::class.java)

    fun promptAutocompleteApi(): FastPromptAutocompleteApi = retrofit.create(FastPromptAutocompleteApi::class.java)

    fun promptEnhancementApi(): FastPromptEnhancementApi = retrofit.create(FastPromptEnhancementApi::class.java)

    fun replayApi(): FastReplayApi = retrofit.create(FastReplayApi::class.java)

    fun sunoProxyApi(): SunoProxyApi = retrofit.create(SunoProxyApi::class.java)
}

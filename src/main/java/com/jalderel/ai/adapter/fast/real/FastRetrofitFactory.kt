/*
 * Builds Retrofit service proxies for the Fast agent backends, picking the base URL from the agent
 * kind through the origin set. Both agentApi and create go through retrofit, which caches one
 * Retrofit per base URL in a concurrent map, so kinds that resolve to the same origin share an
 * instance and its client. Each new Retrofit gets its own client from client(), which starts from
 * baseClient or a default and adds the auth interceptor and, optionally, the wire interceptor. The
 * token and dev user id providers are handed to the interceptor as functions, not as values read
 * here.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastAgentAuthInterceptor
import com.jalderel.ai.network.api.FastAgentOriginSet
import com.jalderel.ai.network.api.FastAgentOrigins
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import kotlinx.serialization.json.Json
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class FastRetrofitFactory(
    private val tokenProvider: () -> String?,
    private val devUserIdProvider: () -> String?,
    private val origins: FastAgentOriginSet = FastAgentOrigins.test,
    private val baseClient: OkHttpClient? = null,
    private val wireLoggingEnabled: Boolean = false,
    private val json: Json = DEFAULT_JSON,
) {
    /**
     * Keyed by resolved base URL rather than by kind; entries are never removed.
     */
    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    fun agentApi(kind: FastAgentKind): FastAgentApi = create(kind, FastAgentApi::class.java)

    fun <T> create(kind: FastAgentKind, service: Class<T>): T = retrofit(kind).create(service)

    private fun retrofit(kind: FastAgentKind): Retrofit {
        val baseUrl = origins.forKind(kind)
        // Kotlin's getOrPut on a ConcurrentMap never replaces an existing entry, but two threads
        // racing on a new URL may each run this builder, and only one result is kept.
        return retrofits.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client())
                .addConverterFactory(json.asConverterFactory(JSON_MEDIA_TYPE))
                .build()
        }
    }

    /**
     * Called only when a base URL is first cached. The default has a five-minute read timeout.
     * newBuilder keeps the base client's settings and, per OkHttp, shares its connection pool and
     * dispatcher.
     */
    private fun client(): OkHttpClient {
        val base = baseClient ?: OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(30, TimeUnit.SECONDS)
            .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
            .build()
        return base.newBuilder()
            .addInterceptor(FastAgentAuthInterceptor(tokenProvider, devUserIdProvider))
            .apply {
                // Added after the auth interceptor, so as an application interceptor it runs
                // second and sees the request as the auth interceptor passes it on.
                if (wireLoggingEnabled) addInterceptor(FastAgentWireInterceptor())
            }
            .build()
    }

    companion object {
        /**
         * Unknown response fields are skipped, and invalid or null values for properties with
         * defaults fall back to those defaults. Default-valued properties are still written into
         * request bodies. FastWebRetrofitFactory also uses this instance.
         */
        val DEFAULT_JSON: Json = Json {
            ignoreUnknownKeys = true
            coerceInputValues = true
            encodeDefaults = true
        }

        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
    }
}

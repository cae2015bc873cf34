/*
 * Builds one OkHttpClient that adds a token from the supplied provider to every request, then
 * offers it two ways: through a Retrofit instance with kotlinx JSON conversion for typed APIs, and
 * directly for server-sent event streams. streamRawSSE posts a raw JSON body to the agent path,
 * throws an IOException on a non-2xx status, and otherwise emits each non-blank response line as
 * it arrives, on the IO dispatcher. The provider is called for each request, so a changed token
 * applies to later calls without rebuilding the client.
 */
package com.jalderel.ai.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Dedicated HTTP client for the agent server.
 *
 * Auth: x-auth-token header.
 */
class AgentApiClient(
    private val baseUrl: String,
    private val tokenProvider: () -> String?,
    private val loggingEnabled: Boolean = false,
) {
    /**
     * Unknown fields are skipped, and coerceInputValues uses declared defaults for nulls in
     * non-nullable fields or unknown enum values; encodeDefaults writes default-valued properties
     * into request bodies.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
    }

    /**
     * Auth runs before logging, so the logger sees the token header and must redact it. The
     * five-minute read timeout is the longest allowed gap between received bytes, which bounds
     * idle pauses in a stream.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AgentAuthInterceptor(tokenProvider))
        .apply {
            if (loggingEnabled) {
                addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                    redactHeader("x-auth-token")
                })
            }
        }
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.MINUTES)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit rejects a baseUrl whose path does not end in '/', throwing from baseUrl().
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    fun <T> createApi(service: Class<T>): T {
        return retrofit.create(service)
    }

    fun getHttpClient(): OkHttpClient = okHttpClient

    /**
     * Streams SSE from an agent endpoint.
     *
     * Uses the shared OkHttpClient directly (same auth, same base) — not Retrofit,
     * because SSE needs a streaming response body we read line-by-line.
     */
    fun streamRawSSE(agentName: String, body: ByteArray): Flow<String> = flow {
        // Trimming avoids a double slash: base "x/api/" with agent "chat" gives "x/api/chat".
        val base = baseUrl.trimEnd('/')
        val url = "$base/$agentName"
        // A body that is not a JSON object, or that has a missing or blank threadId, yields "?".
        val threadIdPeek = runCatching {
            JSONObject(body.toString(Charsets.UTF_8)).optString("threadId").ifBlank { "?" }
        }.getOrDefault("?")
        // Structured trace fields around the SSE start; they are assembled but not recorded.
        val token = tokenProvider()
        val connectTrace = mapOf(
            "phase" to "connect",
            "agent" to agentName,
            "url" to url,
            "threadId" to threadIdPeek,
            "token" to "len=${token?.length ?: 0} hasValue=${!token.isNullOrEmpty()}",
            "bodyBytes" to body.size,
        )
        val request = Request.Builder()
            .url(url)
            .header("Accept", "text/event-stream")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()

        // execute() blocks, hence flowOn(Dispatchers.IO); use closes the response whether the loop
        // ends, throws, or the collector cancels.
        val response = okHttpClient.newCall(request).execute()
        response.use { resp ->
            val responseTrace = mapOf(
                "phase" to "response",
                "http" to resp.code,
                "contentType" to resp.header("Content-Type"),
            )
            if (!resp.isSuccessful) {
                val errBody = runCatching {
                    // The error text is capped at 500 characters, and a failed read becomes
                    // message text so the HTTP status is still reported.
                    resp.body?.string()?.take(500) ?: "<empty body>"
                }.getOrElse { "<failed to read body: ${it.message}>" }
                val errMessage = "SSE upstream HTTP ${resp.code} body=$errBody"
                val errTrace = mapOf(
                    "where" to "streamRawSSE",
                    "http" to resp.code,
                    "body" to errBody,
                )
                throw java.io.IOException(errMessage)
            }

            // A response with no body completes the flow without emitting anything.
            val source = resp.body?.source() ?: return@use
            while (!source.exhausted()) {
                // Lines keep their SSE framing, such as "data: ...", and the blank lines that
                // separate events are dropped, so collectors cannot see event boundaries.
                val line = source.readUtf8Line() ?: break
                if (line.isNotBlank()) {
                    emit(line)
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Adds x-auth-token to every request to the agent server.
     */
    class AgentAuthInterceptor(
        private val tokenProvider: () -> String?,
    ) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val builder = original.newBuilder()

            // A null token sends the request without the header instead of failing.
            tokenProvider()?.let { token ->
                builder.header("x-auth-token", token)
            }

            return chain.proceed(builder.build())
        }
    }
}

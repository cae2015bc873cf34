/*
 * Holds one lazily built OkHttpClient and Retrofit, configured from the callbacks and settings
 * passed to install(). install() must run first: building without it throws IllegalStateException.
 * Each call to install() drops the cached instances, so the next access rebuilds them with the new
 * values. Cached fields are volatile and are only written inside synchronized(this), which gives
 * double-checked lazy creation. createWithoutHttpLogging() uses a second Retrofit whose client is
 * a copy of the shared one with no HttpLoggingInterceptor.
 */
package com.jalderel.ai.network

import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.create

object ApiClient {
    /**
     * 64 × 1024 × 1024 = 67,108,864 bytes is the limit for the on-disk response cache under the
     * installed cacheDir.
     */
    private const val API_HTTP_CACHE_SIZE_BYTES: Long = 64L * 1024L * 1024L

    /**
     * ignoreUnknownKeys lets extra server fields decode without failing, and encodeDefaults writes
     * default-valued properties into request bodies.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    @Volatile
    private var installedBaseUrl: String? = null

    @Volatile
    private var tokenProvider: (() -> String?)? = null

    @Volatile
    private var languageProvider: (() -> String)? = null

    @Volatile
    private var deviceNumberProvider: (() -> String?)? = null

    @Volatile
    private var onUnauthorized: (() -> Unit)? = null

    @Volatile
    private var onForbidden: (() -> Unit)? = null

    @Volatile
    private var cacheDir: File? = null

    /**
     * Read only inside buildClient(), so changing it after the client exists has no effect until
     * install() clears the cache.
     */
    @Volatile
    var loggingEnabled: Boolean = false

    @Volatile
    private var sharedClient: OkHttpClient? = null

    @Volatile
    private var sharedRetrofit: Retrofit? = null

    @Volatile
    private var sensitiveRetrofitCache: Retrofit? = null

    /**
     * The first read skips the lock, and the second read inside the lock stops two threads from
     * both building. It builds the shared client first.
     */
    val retrofit: Retrofit
        get() = sharedRetrofit ?: synchronized(this) {
            sharedRetrofit ?: buildRetrofit(shared).also { sharedRetrofit = it }
        }

    val shared: OkHttpClient
        get() = sharedClient ?: synchronized(this) {
            sharedClient ?: buildClient().also { sharedClient = it }
        }

    /**
     * Goes through the shared Retrofit, so body logging applies here whenever it was enabled at
     * build time.
     */
    inline fun <reified T> create(): T = retrofit.create()

    fun <T> createWithoutHttpLogging(service: Class<T>): T = sensitiveRetrofit.create(service)

    /**
     * Only clients built after this call see the new value.
     */
    fun enableHttpLogging(enabled: Boolean) {
        loggingEnabled = enabled
    }

    fun install(
        cacheDir: File,
        baseUrl: String,
        tokenProvider: () -> String?,
        languageProvider: () -> String,
        deviceNumberProvider: () -> String? = { null },
        onUnauthorized: () -> Unit,
        onForbidden: () -> Unit = {}
    ) {
        // This uses the same monitor as the lazy getters, so a reset cannot interleave with a
        // build in progress. Clearing all three caches forces the next access to rebuild.
        synchronized(this) {
            this.cacheDir = cacheDir
            this.installedBaseUrl = baseUrl
            this.tokenProvider = tokenProvider
            this.languageProvider = languageProvider
            this.deviceNumberProvider = deviceNumberProvider
            this.onUnauthorized = onUnauthorized
            this.onForbidden = onForbidden
            sharedClient = null
            sharedRetrofit = null
            sensitiveRetrofitCache = null
        }
    }

    /**
     * Every required provider that is missing fails through error(), while onForbidden falls back
     * to a no-op. OkHttp runs application interceptors in the order they were added, so the
     * logging interceptor sees requests after the others.
     */
    private fun buildClient(): OkHttpClient {
        val provider = tokenProvider ?: error("ApiClient.install() must be called before use")
        val language = languageProvider ?: error("ApiClient.install() must be called before use")
        val deviceNumber = deviceNumberProvider ?: error("ApiClient.install() must be called before use")
        val unauthorized = onUnauthorized ?: error("ApiClient.install() must be called before use")
        val installedCacheDir = cacheDir ?: error("ApiClient.install() must be called before use")
        val forbidden = onForbidden ?: {}
        return OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor(provider, language, deviceNumber))
            .addInterceptor(UnauthorizedInterceptor(unauthorized))
            .addInterceptor(ForbiddenInterceptor(forbidden))
            .apply {
                if (loggingEnabled) {
                    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
                }
            }
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .protocols(listOf(okhttp3.Protocol.HTTP_2, okhttp3.Protocol.HTTP_1_1))
            .cache(Cache(File(installedCacheDir, "api_http_cache"), API_HTTP_CACHE_SIZE_BYTES))
            .build()
    }

    /**
     * The base URL comes only from install(), and Retrofit rejects a base URL whose path does not
     * end in "/".
     */
    private fun buildRetrofit(client: OkHttpClient): Retrofit {
        val baseUrl = installedBaseUrl ?: error("ApiClient.install() must be called before use")
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    // Same setup as the shared Retrofit, but with every HTTP logging interceptor removed.
    private val sensitiveRetrofit: Retrofit
        get() = sensitiveRetrofitCache ?: synchronized(this) {
            // This reuses the shared Retrofit's base URL and converters. The client copy keeps the
            // shared connection pool and cache but filters out the logging interceptors. The
            // nested getters re-enter the same lock, which Kotlin's synchronized allows.
            sensitiveRetrofitCache ?: retrofit.newBuilder()
                .client(
                    shared.newBuilder()
                        .apply { interceptors().removeAll { it is HttpLoggingInterceptor } }
                        .build()
                )
                .build()
                .also { sensitiveRetrofitCache = it }
        }
}

/*
 * Holds install-time settings in volatile fields and lazily builds one OkHttpClient and one
 * Retrofit from them, using double-checked locking on the object. install must run first, and it
 * also clears both cached instances, so the next access to retrofit or create rebuilds them with
 * the new settings. Building the Retrofit reads httpClient inside the same lock, which works
 * because synchronized is reentrant. Each request passes the diagnostic, auth, no-store and 401
 * interceptors in the order they are added.
 */
package com.jalderel.ai.network

import java.util.concurrent.TimeUnit

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

import retrofit2.converter.kotlinx.serialization.asConverterFactory

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol

import retrofit2.Retrofit

/**
 * Billing 客户端：使用独立 OkHttpClient。
 *
 * 注入的 Header：
 * - `X-Platform-Type: app`（每次请求）
 * - `Authorization: Bearer <access_token>`（来自 [tokenProvider]）
 * - `fb-language`（来自 [languageProvider]）
 *
 * 401 处理：复用 [UnauthorizedInterceptor]，把 401 通过 [onUnauthorized] 回落给宿主。
 *
 * baseUrl 由调用方在调用 [install] 时提供。
 */
object BillingApiClient {

    @Volatile private var baseUrl: String? = null
    /**
     * The provider lambdas are captured into the interceptors and called on every request, so a
     * new token is picked up without calling install again.
     */
    @Volatile private var tokenProvider: (() -> String?)? = null
    @Volatile private var languageProvider: (() -> String)? = null
    @Volatile private var onUnauthorized: (() -> Unit)? = null

    /**
     * Unknown response fields are skipped, properties left at their defaults are still written,
     * and null properties are omitted when encoding.
     */
    @OptIn(ExperimentalSerializationApi::class)
    private val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    @Volatile private var client: OkHttpClient? = null
    @Volatile private var retrofitInstance: Retrofit? = null

    /**
     * 初始化 Billing 客户端。必须在使用任何 endpoint 之前调用一次。
     *
     * @param baseUrl 形如 `https://api.example/v1/`。Retrofit 要求以 `/` 结尾。
     * @param tokenProvider 同步读取当前 access token；返回 null/blank 时不注入
     *   `Authorization` Header。
     * @param languageProvider 返回写入 `fb-language` Header 的语言标识。
     * @param onUnauthorized 401 触发的回落回调。
     */
    fun install(
        baseUrl: String,
        tokenProvider: () -> String?,
        languageProvider: () -> String,
        onUnauthorized: () -> Unit,
    ) {
        synchronized(this) {
            this.baseUrl = baseUrl
            this.tokenProvider = tokenProvider
            this.languageProvider = languageProvider
            this.onUnauthorized = onUnauthorized
            // Services already obtained from create keep the old Retrofit; only later accesses see
            // the rebuilt one.
            this.client = null
            this.retrofitInstance = null
        }
    }

    /** Lazy OkHttpClient：必须先 [install] 一遍。 */
    private val httpClient: OkHttpClient
        get() = client ?: synchronized(this) {
            // The second read inside the lock stops two racing threads from each building a
            // client.
            client ?: buildClient().also { client = it }
        }

    /** Lazy Retrofit：fail-fast 检查 baseUrl 是否已注入。 */
    val retrofit: Retrofit
        get() = retrofitInstance ?: synchronized(this) {
            retrofitInstance ?: buildRetrofit().also { retrofitInstance = it }
        }

    /** 便利工厂：`BillingApiClient.create<UserBillingApi>()`。 */
    inline fun <reified T : Any> create(): T = retrofit.create(T::class.java)

    private fun buildClient(): OkHttpClient {
        // error throws IllegalStateException on first access when install has not run.
        val tp = tokenProvider
            ?: error("BillingApiClient.install() must be called before use")
        val lp = languageProvider
            ?: error("BillingApiClient.install() must be called before use")
        val ou = onUnauthorized
            ?: error("BillingApiClient.install() must be called before use")

        // Because this interceptor is outermost, its logged elapsed time covers the auth, no-store
        // and 401 interceptors as well as the network call.
        val builder = OkHttpClient.Builder()
            // 诊断拦截器放在最前面（最外层），统一输出 method/path/status/elapsed。
            .addInterceptor(BillingNetworkDiagnosticInterceptor)
            .addInterceptor(BillingAuthInterceptor(tp, lp))
            .addInterceptor(NoStoreInterceptor)
            .addInterceptor(UnauthorizedInterceptor(ou))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .protocols(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        return builder.build()
    }

    private fun buildRetrofit(): Retrofit {
        val target = baseUrl
            ?: error("BillingApiClient.install() must be called before use")
        return Retrofit.Builder()
            .baseUrl(target)
            .client(httpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }

    /**
     * 直接触发 [onUnauthorized] 回调；尚未 [install] 时忽略。
     */
    internal fun notifyUnauthorized() {
        onUnauthorized?.invoke()
    }
}

/*
 * Keeps a normalized base URL and lazily builds a single Retrofit on top of ApiClient.shared,
 * using double-checked locking on the object. install stores the URL with a trailing slash and
 * drops the cached Retrofit, so the next retrofit(), api() or create() call rebuilds it. Calling
 * any of these before install throws IllegalStateException.
 */
package com.jalderel.ai.network

import com.jalderel.ai.network.api.BriviRenApi

import kotlinx.serialization.json.Json

import retrofit2.converter.kotlinx.serialization.asConverterFactory

import okhttp3.MediaType.Companion.toMediaType

import retrofit2.Retrofit

/**
 * BriviRen 网络入口：复用 [ApiClient.shared] 的 OkHttpClient，使用独立的 Retrofit 与 JSON 配置。
 * 安装一次后 [api] 与 [create] 共享同一套 Retrofit 与 JSON 配置。
 */
object BriviRenApiClient {

    @Volatile private var installedBaseUrl: String? = null
    @Volatile private var retrofit: Retrofit? = null

    private val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun install(baseUrl: String) {
        synchronized(this) {
            installedBaseUrl = normalize(baseUrl)
            retrofit = null
        }
    }

    /**
     * Retrofit baseUrl 需以 `/` 结尾；若传入已含 `/` 则不再追加。
     */
    private fun normalize(baseUrl: String): String =
        if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    fun retrofit(): Retrofit =
        retrofit ?: synchronized(this) {
            retrofit ?: buildRetrofit().also { retrofit = it }
        }

    /**
     * Each call returns a new proxy from the cached Retrofit.
     */
    fun api(): BriviRenApi = retrofit().create(BriviRenApi::class.java)

    inline fun <reified T : Any> create(): T = retrofit().create(T::class.java)

    private fun buildRetrofit(): Retrofit {
        val base = installedBaseUrl
            ?: error("BriviRenApiClient.install() must be called before use")
        return Retrofit.Builder()
            .baseUrl(base)
            .client(ApiClient.shared)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
    }
}

/*
 * Resolves a URL through a proxy endpoint; the raw Retrofit Response exposes the HTTP status
 * without throwing on error codes.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.SunoProxyRedirectDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface SunoProxyApi {
    @GET("api/suno-proxy")
    suspend fun resolveRedirect(@Query("url") url: String): Response<SunoProxyRedirectDto>
}

/*
 * Declares a GET that fetches a thread's replay manifest as a raw body.
 */
package com.jalderel.ai.network.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

public interface FastReplayApi {
    /**
     * Authorization comes from the argument. If the client also runs FastAgentAuthInterceptor,
     * that interceptor removes this header and sets its own value or none.
     */
    @GET("api/editor-agent/replay/{threadId}")
    @Headers("Accept: application/json")
    public suspend fun getManifest(
        @Path("threadId") threadId: String,
        @Header("Authorization") authorization: String,
    ): Response<ResponseBody>
}

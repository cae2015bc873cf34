package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.dto.UploadSignItemDto
import com.jalderel.ai.network.api.dto.UploadSignItemReqDto
import com.jalderel.ai.network.api.dto.UploadSignReqDto
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Uploads a chat image.
 * Pipeline: (1) request a signed upload URL → (2) PUT the bytes to it → (3) return finalStaticUrl.
 */
internal suspend fun RealChatStreamAdapter.uploadChatImageData(imageData: ByteArray): String {
    // ── Step 1 ───────────────────────────────────────────────────────────
    val objectKey = "chat/images/${System.currentTimeMillis()}.png"
    // Every failure except cancellation is wrapped as a Result instead of being thrown. The more specific IOException
    // is caught before the general Exception.
    val sign: Result<List<UploadSignItemDto>> =
        try {
            val response =
                uploadApi.genUploadSignUrl(
                    UploadSignReqDto(
                        reqList =
                            listOf(
                                UploadSignItemReqDto(
                                    key = objectKey,
                                    fileName = "image.png",
                                ),
                            ),
                    ),
                )
            // A successful response with null data still counts as a failure.
            if (response.isSuccess) {
                response.data?.let { Result.success(it) }
                    ?: Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
    // A failed sign request and an empty item list both end here as IllegalStateException. The
    // wrapped AppError, if any, is attached to it as the cause.
    val item =
        sign.getOrNull()?.firstOrNull()
            ?: throw IllegalStateException(
                "uploadChatImage Step 1 genUploadSignUrl returned empty",
                sign.exceptionOrNull(),
            )
    val signedUrl = item.signURL
    check(signedUrl.isNotBlank()) { "uploadChatImage signURL blank" }
    // Returned only after the PUT below succeeds, so callers never receive a URL for bytes that
    // failed to upload.
    val finalUrl = item.finalStaticUrl
    check(finalUrl.isNotBlank()) { "uploadChatImage finalStaticUrl blank" }

    // ── Step 2 ───────────────────────────────────────────────────────────
    val putRequest =
        Request
            .Builder()
            .url(signedUrl)
            .put(imageData.toRequestBody("image/png".toMediaType()))
            .build()
    // execute() blocks the calling thread. use closes the response even when check throws.
    putHttpClient.newCall(putRequest).execute().use { resp ->
        check(resp.isSuccessful) { "uploadChatImage Step 2 PUT failed: HTTP ${resp.code}" }
    }

    // ── Step 3 ───────────────────────────────────────────────────────────
    return finalUrl
}

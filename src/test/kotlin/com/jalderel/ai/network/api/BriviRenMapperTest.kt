/*
 * Checks two BriviRenMapper paths. One turns a task DTO into a domain task, correcting its status
 * and images. The other turns a Retrofit HttpException into an error with code, message and
 * retryable flag. Every input is built in memory, so no request is sent.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.BriviRenTaskAssetsDto
import com.jalderel.ai.network.api.dto.BriviRenTaskDto
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class BriviRenMapperTest {
    @Test
    fun completedTaskWithoutVideoBecomesRetryableFailureAndImagesFallBack() {
        // The status says COMPLETED, but finalVideoUrl is empty and the only imageUrls entry is
        // blank, so the mapper has to correct both the status and the image list.
        val task = BriviRenMapper.task(
            BriviRenTaskDto(
                status = "COMPLETED",
                assets = BriviRenTaskAssetsDto(imageUrl = "a.png", imageUrls = listOf(" "), finalVideoUrl = ""),
            ),
        )
        assertEquals(BriviRenTaskStatus.FAILED, task.status)
        assertEquals("missing_final_video" to true, task.error?.code to task.error?.retryable)
        // The blank list entry is dropped and the single imageUrl takes its place; the same URL
        // then serves as the cover.
        assertEquals(listOf("a.png"), task.imageUrls)
        assertEquals("a.png", task.coverUrl)
    }

    @Test
    fun httpErrorsPreferTheServerCodeElseTheStatus() {
        // Wraps a raw status and body in a Retrofit error response with no media type.
        fun error(status: Int, body: String) =
            BriviRenMapper.httpError(HttpException(Response.error<Any>(status, body.toResponseBody(null))))
        // A body that is not JSON leaves only the status to go on, and 429 maps to queue_full,
        // retryable.
        val queueFull = error(429, "not json")
        assertEquals("queue_full" to true, queueFull.code to queueFull.retryable)
        // A JSON error body wins over the status: its code, message and retryable flag are taken
        // as sent.
        val server = error(400, """{"error":{"code":"bad_image","message":"Too small","retryable":false}}""")
        assertEquals(Triple("bad_image", "Too small", false), Triple(server.code, server.message, server.retryable))
    }
}

/*
 * Simulates an upload service without network access: upload returns a cold flow that emits
 * Uploading percentages at fixed checkpoints with delays, then emits Completed with a URL built
 * from the request's file key, or Failed when the two public switches ask for it. The switches are
 * read while the flow is collected, so set them before collecting. cancel records ids in a set
 * that the upload loop checks between checkpoints.
 */
package com.jalderel.ai.adapter.upload.mock

import com.jalderel.ai.spec.upload.PlatformVideo
import com.jalderel.ai.spec.upload.UploadProgress
import com.jalderel.ai.spec.upload.UploadRequest
import com.jalderel.ai.spec.upload.UploadService
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MockUploadAdapter : UploadService {
    var mockUploadShouldFail = false
    var mockFailAtProgress: Int? = null

    private val cancelledTasks = mutableSetOf<String>()

    override fun upload(request: UploadRequest): Flow<UploadProgress> = flow {
        // A fresh id is made each time the flow is collected, so two collections of one request
        // run independently.
        val taskId = "upload_${UUID.randomUUID().toString().take(8)}"

        // This is checked before any progress is emitted, so collectors see a single Failed and
        // nothing else.
        if (mockUploadShouldFail) {
            emit(UploadProgress.Failed("Mock upload failed"))
            return@flow
        }

        // Simulate upload progress: 500ms per checkpoint, ~3s total
        val checkpoints = listOf(10, 30, 50, 70, 90, 100)
        for (pct in checkpoints) {
            // Check cancellation between steps
            if (cancelledTasks.contains(taskId)) {
                cancelledTasks.remove(taskId)
                return@flow
            }

            // Check failure injection
            mockFailAtProgress?.let { failAt ->
                if (pct >= failAt) {
                    emit(UploadProgress.Failed("Upload failed at $pct%"))
                    return@flow
                }
            }

            emit(UploadProgress.Uploading(pct))
            delay(500)
        }

        // Completed — use fileKey from request
        val fileUrl = "https://cdn.videoapp.example/uploads/mock_${request.fileKey}"
        emit(UploadProgress.Completed(fileUrl))
    }

    override fun cancel(taskId: String) {
        cancelledTasks.add(taskId)
    }

    override suspend fun getSignedUrl(fileKey: String): String {
        delay(300)
        return "https://cdn.videoapp.example/signed/$fileKey?token=mock_token&expires=9999999999"
    }

    override suspend fun createPlatformVideo(
        videoUrl: String,
        platform: String,
        durationMs: Long,
        name: String,
    ): Result<Long> {
        delay(600)
        // Returns the same id whatever the arguments are.
        return Result.success(10001L)
    }

    override suspend fun getPlatformVideo(id: Long): Result<PlatformVideo> {
        delay(400)
        return Result.success(
            PlatformVideo(
                id = id,
                sn = "sn_video_$id",
                platformValue = "fb",
                name = "Video $id",
                copyUrl = null,
                coverUrl = "https://picsum.photos/seed/video$id/480/270",
                author = null,
                durationMs = 30000L,
                status = 9,
            )
        )
    }
}

package com.jalderel.ai.spec.upload

import kotlinx.coroutines.flow.Flow

/**
 * Upload service interface for file uploads and platform videos.
 */
interface UploadService {
    suspend fun getSignedUrl(fileKey: String): String
    /**
     * Not suspend; progress arrives as emitted UploadProgress states.
     */
    fun upload(request: UploadRequest): Flow<UploadProgress>
    /**
     * Failure is carried in the Result; success carries the new video's id.
     */
    suspend fun createPlatformVideo(videoUrl: String, platform: String, durationMs: Long, name: String): Result<Long>
    suspend fun getPlatformVideo(id: Long): Result<PlatformVideo>
    fun cancel(taskId: String)
}

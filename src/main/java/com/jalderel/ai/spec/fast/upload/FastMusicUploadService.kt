/*
 * Runs an upload as an event flow; cancel takes its task id.
 */
package com.jalderel.ai.spec.fast.upload

import kotlinx.coroutines.flow.Flow

interface FastMusicUploadService {
    fun upload(request: FastMusicUploadRequest): Flow<FastMusicUploadEvent>

    fun cancel(taskId: String)
}

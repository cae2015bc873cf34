/*
 * Uploads a request as a flow of events and cancels uploads by task id.
 */
package com.jalderel.ai.spec.fast.reference

import kotlinx.coroutines.flow.Flow

interface FastReferenceUploadService {
    fun upload(request: FastReferenceUploadRequest): Flow<FastReferenceUploadEvent>
    fun cancel(taskId: String)
}

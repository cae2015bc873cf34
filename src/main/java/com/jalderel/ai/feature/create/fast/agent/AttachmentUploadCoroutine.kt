/*
 * Runs one attachment upload by collecting the service's progress flow into an
 * AttachmentUploadCollector that shares a state ref with this function. Cancellation is rethrown.
 * Any other failure is swallowed and, if the upload is still current, reported as an ERROR
 * snapshot built from the last state the collector stored, so stage is cleared and progress is
 * kept.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal suspend fun attachmentUpload(
    initial: FastAgentAttachment,
    manager: AttachmentUploadManager,
    request: FastChatAttachmentUploadRequest,
    generation: Ref.LongRef,
    uploadEpoch: Ref.LongRef,
) {
    val state = Ref.ObjectRef<FastAgentAttachment>().also { it.element = initial }
    try {
        manager.uploadService.uploadWithProgress(request).collect(
            AttachmentUploadCollector(
                manager = manager,
                request = request,
                generation = generation,
                uploadEpoch = uploadEpoch,
                state = state,
            )
        )
    } catch (cancelled: CancellationException) {
        // Rethrowing keeps coroutine cancellation propagating instead of showing it as an upload
        // error.
        throw cancelled
    } catch (error: Throwable) {
        val current = synchronized(manager.lock) {
            manager.isCurrent(generation.element, uploadEpoch.element, request.attachmentId)
        }
        if (current) {
            manager.onChanged(
                state.element.copy(
                    status = FastAttachmentStatus.ERROR,
                    stage = null,
                    errorMessage = error.message,
                )
            )
        }
    }
}

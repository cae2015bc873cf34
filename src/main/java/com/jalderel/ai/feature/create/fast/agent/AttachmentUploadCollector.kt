/*
 * Folds one attachment's upload events into a new attachment snapshot and reports it through the
 * manager's onChanged callback. Before each event it checks under the manager's lock that the
 * upload is still current, so events from a cancelled or replaced upload are dropped. The latest
 * snapshot lives in a ref shared with attachmentUpload, which reads it if the flow fails.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadEvent
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class AttachmentUploadCollector(
    private val manager: AttachmentUploadManager,
    private val request: FastChatAttachmentUploadRequest,
    private val generation: Ref.LongRef,
    private val uploadEpoch: Ref.LongRef,
    private val state: Ref.ObjectRef<FastAgentAttachment>,
) : FlowCollector<FastChatAttachmentUploadEvent> {
    override suspend fun emit(value: FastChatAttachmentUploadEvent) {
        val attachmentId = request.attachmentId
        val current = synchronized(manager.lock) {
            manager.isCurrent(generation.element, uploadEpoch.element, attachmentId)
        }
        // A stale event returns before touching the shared state, so a superseded upload cannot
        // overwrite a newer snapshot.
        if (!current) return
        val previous = state.element
        // Each branch copies the previous snapshot. Progress is clamped to 0..100, so 130 becomes
        // 100. Completed forces 100 and clears stage and error. Failed keeps the last progress.
        val updated = when (value) {
            is FastChatAttachmentUploadEvent.StageChanged -> previous.copy(
                status = FastAttachmentStatus.UPLOADING,
                stage = value.stage,
            )

            is FastChatAttachmentUploadEvent.Progress -> previous.copy(
                status = FastAttachmentStatus.UPLOADING,
                progressPercent = value.percent.coerceIn(0, 100),
            )

            is FastChatAttachmentUploadEvent.Completed -> previous.copy(
                status = FastAttachmentStatus.READY,
                stage = null,
                progressPercent = 100,
                assetId = value.result.assetId,
                readUrl = value.result.readUrl,
                errorMessage = null,
            )

            is FastChatAttachmentUploadEvent.Failed -> previous.copy(
                status = FastAttachmentStatus.ERROR,
                stage = null,
                errorMessage = value.message,
            )
        }
        // The snapshot is written back before notifying, so the next event and the failure path
        // start from it.
        state.element = updated
        manager.onChanged(updated)
    }
}

package com.jalderel.ai.feature.create.fast.workspace

import android.net.Uri
import com.jalderel.ai.feature.create.fast.agent.AttachmentStager
import kotlinx.coroutines.CoroutineScope
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest

/**
 * Suspending function object that stages the attachment at a URI through the stager. It turns a
 * failure result into null, so callers get either an upload request or nothing.
 */
class StageUriContinuation(
    private val stager: AttachmentStager,
    private val uri: Uri
) : suspend (CoroutineScope) -> FastChatAttachmentUploadRequest? {
    override suspend fun invoke(scope: CoroutineScope): FastChatAttachmentUploadRequest? =
        stager.stageAttachment(uri).getOrNull()
}

package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadResult
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadService

class FakeFastChatAttachmentUploadAdapter : FastChatAttachmentUploadService {
    /**
     * The mediaId is derived from the attachmentId, so "a1" gives "fake-a1". The URL uses the
     * reserved .invalid domain, which never resolves. reused is always false, so every upload
     * looks new.
     */
    override suspend fun upload(request: FastChatAttachmentUploadRequest): Result<FastChatAttachmentUploadResult> =
        Result.success(
            FastChatAttachmentUploadResult(
                attachmentId = request.attachmentId,
                mediaId = "fake-${request.attachmentId}",
                remoteUrl = "https://example.invalid/fast/${request.fileName}",
                reused = false,
            ),
        )
}

package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadResult
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadService

class FakeFastChatAttachmentUploadAdapter : FastChatAttachmentUploadService {
    /**
     * The assetId is derived from the attachmentId, so "a1" gives "fake-a1". The URL uses the
     * reserved .invalid domain, which never resolves. usedAgentFallback is always false.
     */
    override suspend fun upload(request: FastChatAttachmentUploadRequest): Result<FastChatAttachmentUploadResult> =
        Result.success(
            FastChatAttachmentUploadResult(
                attachmentId = request.attachmentId,
                assetId = "fake-${request.attachmentId}",
                readUrl = "https://example.invalid/fast/${request.fileName}",
                usedAgentFallback = false,
            ),
        )
}

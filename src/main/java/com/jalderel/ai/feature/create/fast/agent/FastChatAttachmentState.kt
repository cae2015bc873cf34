/*
 * Holds an immutable snapshot of one chat attachment's upload: file metadata, status and stage,
 * progress, and the asset, URL or error once known.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadStage

data class FastChatAttachmentState(
    val id: String,
    val filename: String,
    val contentType: String,
    val status: FastAttachmentStatus,
    val stage: FastChatAttachmentUploadStage?,
    val progressPercent: Int,
    val assetId: String?,
    val readUrl: String?,
    val errorMessage: String?,
)

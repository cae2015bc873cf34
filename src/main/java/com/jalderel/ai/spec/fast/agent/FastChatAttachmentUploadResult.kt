/*
 * Holds an uploaded attachment's ids, its read URL, and whether the agent fallback was used.
 */
package com.jalderel.ai.spec.fast.agent

data class FastChatAttachmentUploadResult(
    val attachmentId: String,
    val assetId: String?,
    val readUrl: String,
    val usedAgentFallback: Boolean,
)

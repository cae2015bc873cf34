/*
 * Describes one local file to upload as a chat attachment.
 */
package com.jalderel.ai.spec.fast.agent

data class FastChatAttachmentUploadRequest(
    val attachmentId: String,
    val filePath: String,
    val fileName: String,
    val contentType: String,
    val sizeBytes: Long,
)

/*
 * Describes one file to upload for a task; objectKey is null unless given.
 */
package com.jalderel.ai.spec.fast.reference

data class FastReferenceUploadRequest(
    val taskId: String,
    val filePath: String,
    val fileName: String,
    val contentType: String,
    val sizeBytes: Long,
    val objectKey: String? = null,
)

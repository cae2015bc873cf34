/*
 * Checks an upload request field by field and returns the message for the first failed check, or
 * null when every check passes.
 */
package com.jalderel.ai.spec.fast.reference

object FastReferenceUploadRules {
    val SUPPORTED_CONTENT_TYPES = setOf("image/png", "image/jpeg")
    const val MAX_SIZE_BYTES = 10L * 1024L * 1024L

    fun validate(request: FastReferenceUploadRequest): String? = when {
        request.taskId.isBlank() -> "Upload task is missing"
        request.filePath.isBlank() -> "Choose an image to upload"
        request.fileName.isBlank() -> "Image name is missing"
        // The type is trimmed and lowercased first, so " Image/PNG " passes.
        request.contentType.trim().lowercase() !in SUPPORTED_CONTENT_TYPES -> "Unsupported image format"
        request.sizeBytes <= 0L -> "The selected image is empty"
        // The limit is 10,485,760 bytes, and a file of exactly that size still passes.
        request.sizeBytes > MAX_SIZE_BYTES -> "Image must be 10 MB or smaller"
        else -> null
    }
}

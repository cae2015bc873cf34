/*
 * Checks an upload request against fixed limits: a listed content type, a size from 1 byte up to
 * 50 MiB, and a finite duration of at least 15 seconds, returning the first failing check's
 * message or null.
 */
package com.jalderel.ai.spec.fast.upload

object FastMusicUploadRules {
    const val MIN_DURATION_SECONDS: Double = 15.0
    const val MAX_SIZE_BYTES: Long = 50L * 1024L * 1024L
    val SUPPORTED_CONTENT_TYPES: Set<String> = setOf(
        "video/mp4",
        "audio/mp3",
        "audio/mpeg",
        "audio/wav",
        "audio/ogg",
        "audio/flac",
        "audio/aac",
    )

    fun isSupportedContentType(contentType: String): Boolean {
        // Trimming and lowercasing first lets " Audio/MPEG " match, since the set holds only
        // lowercase entries.
        return contentType.trim().lowercase() in SUPPORTED_CONTENT_TYPES
    }

    fun validate(request: FastMusicUploadRequest): String? {
        return when {
            request.taskId.isBlank() -> "Upload task is missing"
            request.filePath.isBlank() -> "Choose a file to upload"
            request.fileName.isBlank() -> "File name is missing"
            !isSupportedContentType(request.contentType) -> "Unsupported file format"
            request.sizeBytes <= 0L -> "The selected file is empty"
            request.sizeBytes > MAX_SIZE_BYTES -> "File must be 50 MB or smaller"
            // NaN compares false against 15, so without isFinite it would slip through; infinity
            // is rejected too.
            !request.durationSeconds.isFinite() || request.durationSeconds < MIN_DURATION_SECONDS -> {
                "Music must be at least 15 seconds"
            }
            else -> null
        }
    }
}

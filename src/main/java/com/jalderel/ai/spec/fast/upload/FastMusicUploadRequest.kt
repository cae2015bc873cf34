/*
 * Describes one file upload under a task id; FastMusicUploadRules.validate checks its fields,
 * format, size and duration.
 */
package com.jalderel.ai.spec.fast.upload

data class FastMusicUploadRequest(
    val taskId: String,
    val filePath: String,
    val fileName: String,
    val contentType: String,
    val sizeBytes: Long,
    val durationSeconds: Double,
    val objectKey: String? = null,
    val artist: String? = null,
    val coverUrl: String? = null,
)

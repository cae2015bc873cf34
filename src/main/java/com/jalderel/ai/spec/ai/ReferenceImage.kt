package com.jalderel.ai.spec.ai

/**
 * 上传的参考图。
 */
data class ReferenceImage(
    val id: String,
    val url: String,
    val uploadedAt: Long,
    val sizeBytes: Long,
)

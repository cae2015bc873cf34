package com.jalderel.ai.cache

/**
 * template descriptor: source url, aspect ratio and metadata.
 */
data class TemplateData(
    val url: String,
    val aspectRatio: Float,
    val metadata: Map<String, Any> = emptyMap(),
)

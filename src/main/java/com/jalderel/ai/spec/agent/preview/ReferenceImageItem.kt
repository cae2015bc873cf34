/*
 * Holds one reference image record: its element identity, prompt, serial number and status.
 */
package com.jalderel.ai.spec.agent.preview

/**
 * Only imageUrl and modelId may be null; data-class equality compares all seven fields.
 */
data class ReferenceImageItem(
    val elementType: String,
    val elementId: String,
    val prompt: String,
    val serialNo: Int,
    val imageUrl: String?,
    val status: String,
    val modelId: String?
)

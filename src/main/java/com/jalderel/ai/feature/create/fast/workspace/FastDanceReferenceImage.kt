/*
 * Holds one reference image's URLs, text labels and whether it must be regenerated.
 */
package com.jalderel.ai.feature.create.fast.workspace

internal data class FastDanceReferenceImage(
    val id: String,
    val imageUrl: String?,
    val thumbnailUrl: String?,
    val role: String?,
    val label: String?,
    val name: String?,
    val caption: String?,
    val needsRegeneration: Boolean,
)

/*
 * Bundles the inputs for one remix request; musicInfo may be null and personaImgUrls may be empty.
 */
package com.jalderel.ai.spec.discover

data class RemixParams(
    val prompt: String,
    val rangStartMs: Long,
    val rangEndMs: Long,
    val aspectRatio: String,
    val resolution: String,
    val personaImgUrls: List<String>,
    val personaConsistEnabled: Boolean,
    val type: Int,
    val musicInfo: RemixMusicInfo?
)

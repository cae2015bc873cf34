package com.jalderel.ai.feature.create.fast.workspace

/**
 * Every field may be null; the duration is in fractional seconds.
 */
data class MediaRef(
    val url: String?,
    val thumbnailUrl: String?,
    val mimeType: String? = null,
    val durationSeconds: Double? = null
)

/** The media reference under the name the clip parser uses. */
typealias MediaSource = MediaRef

/** The normalized shot under the name the clip parser uses. */
typealias TimelineClip = FastWorkspaceNormalizedShot

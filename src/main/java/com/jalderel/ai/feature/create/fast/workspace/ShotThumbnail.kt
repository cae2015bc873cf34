package com.jalderel.ai.feature.create.fast.workspace

/** A shot's thumbnail URL (none for a placeholder) and where it comes from. */
data class ShotThumbnail(
    val url: String?,
    val source: ThumbnailSourceType,
)

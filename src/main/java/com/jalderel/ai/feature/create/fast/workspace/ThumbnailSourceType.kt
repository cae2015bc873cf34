package com.jalderel.ai.feature.create.fast.workspace

/** Where a shot's thumbnail comes from. */
enum class ThumbnailSourceType {
    VIDEO_THUMBNAIL,
    SOURCE_SCENE,
    SOURCE_IMAGE,
    COVER,
    PLACEHOLDER,
}

/** The thumbnail source under the name the content cards use. */
typealias ThumbnailSource = ThumbnailSourceType

package com.jalderel.ai.feature.home

// ═══════════════════════════════════════════════════
// Feed data models (UI-layer)
// ═══════════════════════════════════════════════════

/**
 * Feed video item.
 */
data class FeedItem(
    val id: String,
    val title: String,
    val videoUrl: String,
    val thumbnailUrl: String,
    val songName: String,
    val likeCount: Int,
    val isLiked: Boolean,
    /** Duration in milliseconds. */
    val durationMs: Long,
    val createType: String,
    val effectSource: EffectSource? = null,
    val isVideoUnavailable: Boolean = false,
    val authorName: String = "",
) {
    companion object {
        /** The item with its like count and liked flag replaced. */
        fun withLikeState(item: FeedItem, likeCount: Int, isLiked: Boolean): FeedItem =
            item.copy(likeCount = likeCount, isLiked = isLiked)
    }
}

/*
 * Immutable discover work card; a like change yields a copy with new count and flag.
 */
package com.jalderel.ai.feature.discover

data class WorkCard(
    val id: String,
    val coverUrl: String,
    val previewVideoUrl: String?,
    val duration: String,
    val likeCount: Int,
    val isLiked: Boolean,
    val createType: String,
    val creatorName: String = "",
) {
    val thumbnailUrl: String get() = coverUrl

    fun withLikeState(likeCount: Int, isLiked: Boolean): WorkCard = copy(likeCount = likeCount, isLiked = isLiked)

    /**
     * Integer division truncates: 1_999_999 gives "1M", 2_999 gives "2K", 999 gives "999".
     */
    fun formatLikeCount(): String =
        when {
            likeCount >= 1_000_000 -> "${likeCount / 1_000_000}M"
            likeCount >= 1_000 -> "${likeCount / 1_000}K"
            else -> likeCount.toString()
        }
}

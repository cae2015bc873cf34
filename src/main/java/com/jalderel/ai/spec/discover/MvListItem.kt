/*
 * Holds one list entry: ids, like count and state, download status and URLs; thumbnail and
 * download URLs may be null.
 */
package com.jalderel.ai.spec.discover

data class MvListItem(
    val mvId: Long,
    val likesCount: Int,
    val coverUrl: String,
    val videoUrl: String,
    val thumbnailVideoUrl: String?,
    val type: Int,
    val hasLiked: Boolean,
    val downloadUrl: String?,
    val downloadStatus: Int,
    val aspectRatio: String,
    val agentVersion: String,
)

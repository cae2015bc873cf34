package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

/**
 * 内容详情
 */
@Serializable
data class ContentDetail(
    val id: String,
    val title: String,
    val videoUrl: String,
    val thumbnailUrl: String,
    val authorId: String,
    val authorName: String,
    val authorAvatarUrl: String?,
    val likeCount: Int = 0,
    val isLiked: Boolean = false,
    val createType: String,
    val isAiGenerated: Boolean = true,
    val createdAt: Long,
    val description: String? = null
)

/*
 * Serializable page of notification feed items with its paging state.
 */
package com.jalderel.ai.network.model

import com.jalderel.ai.network.api.dto.FeedItemDto
import kotlinx.serialization.Serializable

/**
 * Absent cursor, hasMore or unreadCount fields decode to null, false and zero.
 */
@Serializable
public data class NotificationPage(
    val items: List<FeedItemDto>,
    val cursor: String? = null,
    val hasMore: Boolean = false,
    val unreadCount: Int = 0,
)

/*
 * Holds one page of feed items along with its paging state.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

/**
 * An omitted cursor decodes as null and an omitted hasMore decodes as false.
 */
@Serializable
data class FeedPage(
    val items: List<FeedItem>,
    val cursor: String? = null,
    val hasMore: Boolean = false
)

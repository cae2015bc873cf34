package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

/**
 * A page of the user's own works (`user/works`), shaped like [FeedPage]: when absent from the
 * JSON, cursor decodes as null and hasMore as false.
 */
@Serializable
data class UserWorksPage(
    val items: List<FeedItem>,
    val cursor: String? = null,
    val hasMore: Boolean = false,
)

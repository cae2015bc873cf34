/*
 * Serializable page of user asset items, with a paging anchor, an end flag and an optional total.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserAssetListDto(
    val anchor: String? = null,
    val end: Boolean,
    val total: Long? = null,
    val list: List<UserAssetItemDto>,
)

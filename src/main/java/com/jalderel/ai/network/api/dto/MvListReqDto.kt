/*
 * Serializable page request where only limit has a non-null default, 12; anchor, musicId and sort
 * default to null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MvListReqDto(
    val anchor: String? = null,
    val limit: Int = 12,
    val musicId: Long? = null,
    val sort: MvSortDto? = null,
)

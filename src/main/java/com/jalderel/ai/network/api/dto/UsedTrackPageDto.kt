/*
 * Holds one serialized page of used tracks; any fields absent from the input decode as an empty,
 * final page.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UsedTrackPageDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val total: Int = 0,
    val list: List<UsedTrackDto> = emptyList()
)

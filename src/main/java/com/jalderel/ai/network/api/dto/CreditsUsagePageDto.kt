/*
 * Serializable page of credits records; absent keys decode to their defaults, and end defaults to
 * true.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreditsUsagePageDto(
    val anchor: String? = null,
    val end: Boolean = true,
    val total: Int = 0,
    val list: List<CreditsRecordDto> = emptyList(),
)

/*
 * Holds one chart entry for kotlinx.serialization; id is required, and missing text fields decode
 * as empty strings.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MvChartItemDto(
    val id: Long,
    val chartName: String = "",
    val description: String = "",
    val coverUrl: String = ""
)

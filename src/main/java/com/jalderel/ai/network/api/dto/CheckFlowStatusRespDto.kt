/*
 * Decodes a JSON response whose nested data object maps the is_running flag to isRunning.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckFlowStatusRespDto(
    val data: DataField
) {
    @Serializable
    data class DataField(
        @SerialName("is_running")
        val isRunning: Boolean
    )
}

/*
 * Serializable request body carrying a single plan identifier string for kotlinx.serialization.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SwitchPlanReqDto(
    val planSn: String,
)

/*
 * Serializable guide step; every field has a default, so absent keys still decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastGuideStepDto(
    val claimed: Boolean = false,
    val rewardCredits: Int = 0,
    val stepCode: String = "",
)

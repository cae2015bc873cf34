/*
 * Serializable reward-claim result whose fields all take defaults when absent from the input.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastGuideClaimRewardDto(
    val claimed: Boolean = false,
    val rewardCredits: Int = 0,
    val stepCode: String = "",
)

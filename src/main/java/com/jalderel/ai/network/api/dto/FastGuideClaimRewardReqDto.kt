/*
 * Serializable request body for claiming a step's reward; only stepCode is required.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastGuideClaimRewardReqDto(
    val flowUuid: String? = null,
    val musicId: Long? = null,
    val stepCode: String
)

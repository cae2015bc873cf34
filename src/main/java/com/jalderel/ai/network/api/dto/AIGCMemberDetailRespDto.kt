package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * AIGC 会员详情 DTO
 */
@Serializable
data class AIGCMemberDetailRespDto(
    val aigcMember: Boolean = false,
    val subscriptionStatus: String? = null,
    val planType: Int? = null,
    val price: String? = null,
    val startTimestamp: Long? = null,
    val endTimestamp: Long? = null,
    val renewalRemainTime: Long? = null,

    // 当前会员权益
    val creationRemainTime: Long? = null,
    val workoutRemainTime: Long? = null
)

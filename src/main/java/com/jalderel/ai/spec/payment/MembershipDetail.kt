/*
 * Returned by getMembershipDetail: the premium flag is required, while every other field,
 * including period bounds and remaining times, may be null.
 */
package com.jalderel.ai.spec.payment

data class MembershipDetail(
    val isPremium: Boolean,
    val subscriptionStatus: String?,
    val planType: Int?,
    val price: String?,
    /** 订阅起始时间（epoch 毫秒） */
    val startTimestampMs: Long?,
    /** 订阅结束时间（epoch 毫秒） */
    val endTimestampMs: Long?,
    val renewalRemainTimeMs: Long?,
    val creationRemainTime: Long?,
    val workoutRemainTime: Long?
)

package com.jalderel.ai.feature.auth

import kotlinx.serialization.Serializable

/**
 * 游客的待处理操作记录
 */
@Serializable
data class GuestAction(
    val type: String,
    val targetId: String,
    val value: Boolean = true,
    val timestamp: Long = System.currentTimeMillis()
)

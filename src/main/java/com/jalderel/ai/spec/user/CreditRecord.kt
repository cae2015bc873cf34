package com.jalderel.ai.spec.user

/**
 * 积分变更流水记录。
 *
 * @property id 积分交易唯一标识。
 * @property type 交易类型。
 * @property amount 积分变动数量。
 * @property createdAt 创建时间戳。
 */
data class CreditRecord(
    val id: String,
    val type: String,
    val amount: Int,
    val createdAt: Long
)

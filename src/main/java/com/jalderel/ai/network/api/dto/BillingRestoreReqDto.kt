package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/** 恢复购买 */
@Serializable
data class BillingRestoreReqDto(
    val provider: String,
    val purchaseType: String,
    val google: GooglePurchaseProofDto
)

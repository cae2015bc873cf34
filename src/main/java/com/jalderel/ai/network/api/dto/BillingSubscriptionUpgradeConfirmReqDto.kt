/*
 * Serializable request that confirms an upgrade order and carries the nested Google purchase
 * proof.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BillingSubscriptionUpgradeConfirmReqDto(
    val orderId: String,
    val provider: String,
    val google: GooglePurchaseProofDto,
)

/*
 * Serializable request pairing an order's identifiers with a nested Google purchase proof for
 * confirmation.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BillingConfirmReqDto(
    val orderId: String,
    val provider: String,
    val productId: String,
    val purchaseType: String,
    val google: GooglePurchaseProofDto,
)

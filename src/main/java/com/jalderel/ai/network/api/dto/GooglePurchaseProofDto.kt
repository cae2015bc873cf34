/*
 * Serializable purchase proof: token and store product ID required, base plan and offer IDs
 * optional.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class GooglePurchaseProofDto(
    val purchaseToken: String,
    val storeProductId: String,
    val basePlanId: String? = null,
    val offerId: String? = null,
)

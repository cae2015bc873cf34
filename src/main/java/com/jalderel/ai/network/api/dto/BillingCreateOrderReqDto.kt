/*
 * Serializable request body to create an order for a product.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BillingCreateOrderReqDto(
    val productId: String,
    val provider: String,
    val purchaseType: String,
)

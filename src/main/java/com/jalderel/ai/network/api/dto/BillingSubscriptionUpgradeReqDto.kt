/*
 * Serializable request naming the product to upgrade to and its billing provider.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BillingSubscriptionUpgradeReqDto(
    val targetProductId: String,
    val provider: String,
)

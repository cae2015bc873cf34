/*
 * Models a serializable subscription upgrade response that holds an order and a replacement mode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * If the payload has no replacementMode, it decodes to an empty string.
 */
@Serializable
data class BillingSubscriptionUpgradeRespDto(
    val order: BillingOrderDto,
    val replacementMode: String = "",
) {
    override fun toString(): String {
        return "BillingSubscriptionUpgradeRespDto(order=$order, replacementMode=$replacementMode)"
    }
}

/*
 * Describes one billing product that kotlinx serialization decodes from JSON.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON that omits a key still decodes, giving an empty string or
 * null instead.
 */
@Serializable
data class BillingProductDto(
    val productId: String = "",
    val productType: String = "",
    val storeProductId: String = "",
    val googleBasePlanId: String? = null,
    val googleOfferId: String? = null,
    val credits: String = "",
    val periodUnit: String? = null,
    val periodCount: Int? = null,
)

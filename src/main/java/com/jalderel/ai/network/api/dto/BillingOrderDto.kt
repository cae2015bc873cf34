/*
 * Holds one billing order for kotlinx.serialization, with a default on every field so that a
 * payload missing any key still decodes.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Credits stays a raw JsonElement, so a string, number or object all decode without picking one
 * type.
 */
@Serializable
data class BillingOrderDto(
    val orderId: String = "",
    val orderStatus: String = "",
    val paymentStatus: String = "",
    val productId: String = "",
    val storeProductId: String = "",
    val provider: String = "",
    val purchaseType: String = "",
    val credits: JsonElement = JsonPrimitive(""),
    val appleAppAccountToken: String? = null,
    val googleObfuscatedExternalProfileId: String? = null,
)

/*
 * Wraps a single BillingOrderDto under an "order" key for kotlinx serialization.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BillingOrderRespDto(
    val order: BillingOrderDto,
)

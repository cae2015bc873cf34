/*
 * Serializable top-up entry; absent JSON fields decode to null, except credits, which becomes
 * zero.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class TopupItemDto(
    val plan: String? = null,
    val credits: Int = 0,
    val price: String? = null,
    val discountPercent: Int? = null,
)

/*
 * Serializable response for attaching a coupon; fields absent from the payload decode as a null
 * status and false success.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttachCouponRespDto(
    val grandStatus: String? = null,
    val success: Boolean = false
)

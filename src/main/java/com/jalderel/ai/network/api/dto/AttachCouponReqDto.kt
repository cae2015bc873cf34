/*
 * Serializable payload with one required activityId; decoding fails if the field is absent.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttachCouponReqDto(
    val activityId: String,
)

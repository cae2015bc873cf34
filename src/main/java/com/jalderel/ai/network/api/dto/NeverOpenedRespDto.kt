/*
 * Response payload with one flag that decodes as false when absent.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class NeverOpenedRespDto(
    val neverOpenedMember: Boolean = false,
)

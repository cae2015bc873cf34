/*
 * Serializable record of one credits operation; every field has a default, so kotlinx decoding
 * accepts JSON with absent keys.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreditsRecordDto(
    val userId: Long = 0,
    val operationDirection: Int = 0,
    val operationDesc: String = "",
    val creditsAmount: Int = 0,
    val createTimestamp: Long = 0,
)

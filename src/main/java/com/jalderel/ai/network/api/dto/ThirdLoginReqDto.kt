/*
 * Serializable login request pairing a source with a JWT string, where client falls back to its
 * default when the caller omits it.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ThirdLoginReqDto(
    val source: String,
    val jwtStr: String,
    val client: String = "DANCE",
)

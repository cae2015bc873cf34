/*
 * One thirdSource entry; both fields default, so absent keys still decode.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserThirdSourceDto(
    val source: String = "",
    val email: String? = null,
)

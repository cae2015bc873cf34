/*
 * Holds the result of a billing restore; any field missing from the response decodes to its
 * default.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BillingRestoreRespDto(
    val restored: Boolean = false,
    val provider: String = "",
)

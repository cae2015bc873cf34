/*
 * Query request body; only referenceId lacks a default and must be supplied.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MergeConfigQueryReqDto(
    val businessType: Int = 12,
    val referenceId: String
)

package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * EncodeDefault needs this opt-in; businessType 12 is sent only if the encoder writes defaults.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastMergeConfigQueryReqDto(
    val businessType: Int = 12,
    val referenceId: String,
    // Left out of the output when null, whatever the encoder's defaults setting
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val flowIndex: String? = null
)

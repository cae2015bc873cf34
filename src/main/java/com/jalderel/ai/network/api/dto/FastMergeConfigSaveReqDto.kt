package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Query fields plus styleConfigJson, which has no default and so is always encoded.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastMergeConfigSaveReqDto(
    val businessType: Int = 12,
    val referenceId: String,
    // Left out of the output when null, whatever the encoder's defaults setting
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val flowIndex: String? = null,
    val styleConfigJson: String
)

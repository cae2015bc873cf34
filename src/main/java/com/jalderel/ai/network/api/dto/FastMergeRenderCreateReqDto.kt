/*
 * Serializable request body with a reference id, a style configuration JSON string, and an
 * optional flow index and watermark flag.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * EncodeDefault needs this opt-in; its NEVER mode leaves flowIndex and watermark out of the
 * encoded output while they are null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastMergeRenderCreateReqDto(
    val businessType: Int = 12,
    val referenceId: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val flowIndex: String? = null,
    val styleConfigJson: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val watermark: Boolean? = null
)

/*
 * Serializable request body holding a music id, a prompt, a start and end range in milliseconds,
 * and output flags, plus four optional model and coupon fields.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is experimental; Mode.NEVER drops the four nullable
 * fields from the output while they still equal their null default, whatever the Json
 * encodeDefaults setting.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastCreateAgentReqDto(
    val musicId: Long,
    val prompt: String,
    val aspectRatio: String,
    val rangStartMs: Long,
    val rangEndMs: Long,
    val openWatermark: Boolean,
    val enablePublic: Boolean,
    val resolution: String,
    val autoExecEnabled: Boolean,
    val type: Int = 5,
    // Optional fields are only sent when set
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val agentModelStyle: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val imageModelId: Int? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val videoModelId: Int? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val couponNo: String? = null,
)

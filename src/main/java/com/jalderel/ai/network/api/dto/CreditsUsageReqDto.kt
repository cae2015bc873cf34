/*
 * Serializable request body for a credits usage query, where anchor and limit default to "1" and
 * 20 and the direction and time bounds stay null unless set.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault, used on the timestamps, is experimental; whether
 * anchor and limit are written depends on the Json instance's encodeDefaults setting.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class CreditsUsageReqDto(
    val anchor: String? = "1",
    val limit: Int = 20,
    val operationDirection: Int? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    // Timestamps are only written when set, even if defaults are encoded
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val startTimestamp: Long? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val endTimestamp: Long? = null
)

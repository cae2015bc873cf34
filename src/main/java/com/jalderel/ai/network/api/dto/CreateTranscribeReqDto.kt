/*
 * Serializable create-transcribe request data; only musicUrl and serialNo must be supplied.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields left at their defaults are omitted when encoded unless the Json instance enables
 * encodeDefaults.
 */
@Serializable
data class CreateTranscribeReqDto(
    val businessType: Int = 12,
    val language: String = "en",
    val maxKeyWords: Int = 10,
    val musicUrl: String,
    val needKeyWords: Boolean = true,
    val needRender: Boolean = true,
    val serialNo: String,
    val recordId: Int? = null,
)

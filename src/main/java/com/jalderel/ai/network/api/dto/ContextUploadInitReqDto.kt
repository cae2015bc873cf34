package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * serialNo and stepId are always encoded. The opt-in is needed because EncodeDefault is an
 * experimental serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ContextUploadInitReqDto(
    val serialNo: String,
    val stepId: String,
    // Optional fields are left out of the payload when they are null
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val itemId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val itemIndex: Int? = null,
)

/*
 * Serializable request body carrying a reference id plus an optional record id and flow index for
 * a task detail query.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * With EncodeDefault NEVER, a null recordId or flowIndex is left out of the encoded body.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastMergeRenderTaskDetailReqDto(
    val businessType: Int = 12,
    val referenceId: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val recordId: Long? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val flowIndex: String? = null
)

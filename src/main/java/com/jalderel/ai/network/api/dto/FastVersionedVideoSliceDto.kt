/*
 * Describes one video slice record for kotlinx.serialization, where only id and status are
 * required and every other field becomes null when absent from the input.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastVersionedVideoSliceDto(
    val id: Long,
    val jobId: String? = null,
    val status: Int,
    val coverUrl: String? = null,
    val generateResult: String? = null,
    val rangeStartMs: Double? = null,
    val rangeEndMs: Double? = null,
    val midVideoDurationMs: Double? = null,
    val resultDurationMs: Double? = null,
    val errorCode: Int? = null,
    val errorMessage: String? = null,
    val sliceProcessType: Int? = null
)

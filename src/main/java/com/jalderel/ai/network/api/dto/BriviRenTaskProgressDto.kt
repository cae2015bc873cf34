/*
 * Carries total and completed counts for sources and lip sync; absent fields decode as null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BriviRenTaskProgressDto(
    val sourceTotal: Int? = null,
    val sourceCompleted: Int? = null,
    val lipSyncTotal: Int? = null,
    val lipSyncCompleted: Int? = null
)

/*
 * Serializable record of one stored style configuration; every property has a default, so decoding
 * tolerates absent fields.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class MergeConfigDataDto(
    val recordId: Int = 0,
    val referenceId: String = "",
    val businessType: Int = 12,
    val styleConfigJson: String? = null,
    val isCurrent: Boolean = false,
    val createTime: String? = null,
    val updateTime: String? = null
)

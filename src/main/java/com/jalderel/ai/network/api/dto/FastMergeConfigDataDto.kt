/*
 * Carries one style configuration record decoded from JSON, keeping the style config as a raw JSON
 * tree.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property defaults to null, so missing keys decode without error.
 */
@Serializable
data class FastMergeConfigDataDto(
    val recordId: Long? = null,
    val referenceId: String? = null,
    val businessType: Int? = null,
    val flowIndex: String? = null,
    val styleConfigJson: JsonElement? = null,
    val isCurrent: Boolean? = null,
    val createTime: String? = null,
    val updateTime: String? = null
)

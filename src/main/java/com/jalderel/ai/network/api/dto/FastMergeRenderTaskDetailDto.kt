/*
 * Holds one render task's details decoded from JSON with kotlinx.serialization, carrying its
 * status, its output location and size, and its error fields under several alternative keys.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so missing keys decode without error; taskStatus falls back to
 * Int.MIN_VALUE rather than null, and the JsonElement fields take any JSON shape, such as a
 * numeric or string code.
 */
@Serializable
data class FastMergeRenderTaskDetailDto(
    val recordId: Long? = null,
    val referenceId: String? = null,
    val businessType: Int? = null,
    val flowIndex: String? = null,
    val styleConfigJson: JsonElement? = null,
    val isCurrent: Boolean? = null,
    val createTime: String? = null,
    val updateTime: String? = null,
    val taskStatus: Int = Int.MIN_VALUE,
    val generateResult: String? = null,
    val generateInfo: JsonElement? = null,
    val outputVideoUrl: String? = null,
    val videoUrl: String? = null,
    val url: String? = null,
    val outputFile: String? = null,
    val size: Long? = null,
    val fileSize: Long? = null,
    val errCode: JsonElement? = null,
    val errMsg: String? = null,
    val failReason: String? = null,
    val message: String? = null,
    val errorMessage: String? = null,
    val errorCode: JsonElement? = null,
)

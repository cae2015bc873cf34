/*
 * Holds one merge-video task record as a kotlinx.serialization data class, with identifiers, style
 * settings kept as a raw JSON string, status, several candidate video URL fields and error fields.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a decoded payload may omit any key; for example, a missing
 * businessType becomes 12 and a missing output URL stays null.
 */
@Serializable
data class MergeVideoTaskDetailDto(
    val recordId: Int = 0,
    val referenceId: String = "",
    val businessType: Int = 12,
    val styleConfigJson: String? = null,
    val isCurrent: Boolean = false,
    val createTime: String? = null,
    val updateTime: String? = null,

    val taskStatus: Int = 0,
    val generateResult: String? = null,
    val outputVideoUrl: String? = null,
    val videoUrl: String? = null,
    val url: String? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val failReason: String? = null,
    val generateInfo: String? = null,
    val watermark: Boolean? = null,
    val renderStartTimestamp: Long? = null,
)

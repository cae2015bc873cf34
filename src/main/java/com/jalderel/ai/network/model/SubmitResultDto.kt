/*
 * Serializable submit result in which only taskId is required; estimatedTime and queuePosition
 * default to null.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

@Serializable
public data class SubmitResultDto(
    val taskId: String,
    val estimatedTime: Int? = null,
    val queuePosition: Int? = null,
)

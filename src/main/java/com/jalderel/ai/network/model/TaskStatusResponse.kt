/*
 * Serializable task status reply; only taskId and status are required, and the other fields take
 * their defaults when absent.
 */
package com.jalderel.ai.network.model

import kotlinx.serialization.Serializable

@Serializable
data class TaskStatusResponse(
    val taskId: String,
    val status: String,
    val progress: Int = 0,
    val message: String? = null,
    val resultUrl: String? = null,
    val thumbnailUrl: String? = null
)

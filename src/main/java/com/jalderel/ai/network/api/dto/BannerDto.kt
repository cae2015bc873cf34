/*
 * Serializable banner with optional call-to-action text and URL; fields absent from the payload
 * default to empty text, zero start and end times, and type 0.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class BannerDto(
    val id: Long? = null,
    val text: String = "",
    val ctaText: String? = null,
    val ctaUrl: String? = null,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val type: Int = 0,
)

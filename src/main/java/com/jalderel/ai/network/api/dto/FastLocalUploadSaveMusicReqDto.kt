/*
 * Serializable request describing one music track to save; no field has a default, so every value
 * must be supplied.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastLocalUploadSaveMusicReqDto(
    val name: String,
    val author: String,
    val coverUrl: String,
    val copyUrl: String,
    val duration: Double,
)

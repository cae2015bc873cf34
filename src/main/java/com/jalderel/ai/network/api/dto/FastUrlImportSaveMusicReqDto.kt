/*
 * Serializable request body that holds the single copyUrl string.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastUrlImportSaveMusicReqDto(
    val copyUrl: String,
)

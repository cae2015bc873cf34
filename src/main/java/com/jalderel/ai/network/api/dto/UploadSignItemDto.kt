/*
 * Serializable item that holds two required URL strings, signURL and finalStaticUrl.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class UploadSignItemDto(
    val signURL: String,
    val finalStaticUrl: String,
)

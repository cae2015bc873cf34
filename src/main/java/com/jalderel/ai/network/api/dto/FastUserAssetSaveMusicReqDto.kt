/*
 * Serializable request body holding a music track's name, author, cover and copy URLs, optional
 * duration, sn and platform, with platform defaulting to "user-assets".
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is required because EncodeDefault, used on duration below, is an experimental
 * kotlinx.serialization API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastUserAssetSaveMusicReqDto(
    val name: String,
    val author: String,
    val coverUrl: String,
    val copyUrl: String,
    // Left out of the encoded output entirely when null
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val duration: Double? = null,
    val sn: String,
    val platform: String = "user-assets"
)

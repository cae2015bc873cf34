package com.jalderel.ai.network.api.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is an experimental serialization API; this opt-in lets sn and platform stay out of
 * the body when null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FastCatalogSaveMusicReqDto(
    val name: String,
    val author: String,
    val coverUrl: String,
    val copyUrl: String,
    // Only sent when set; a null value is left out of the request body.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val sn: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val platform: String? = null,
)

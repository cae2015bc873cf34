/*
 * Serializable payload with a required copyUrl; every other field is optional and defaults to
 * null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveMusicReqDto(
    val copyUrl: String,
    val name: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val platform: String? = null,
    val sn: String? = null,
)

package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * musicId has no default, so decoding fails when the field is absent.
 */
@Serializable
internal data class MusicInfoReqDto(
    val musicId: Long,
)

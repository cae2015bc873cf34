package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * musicId has no default, so decoding fails when the field is absent.
 */
@Serializable
data class MusicInfoReqDto(
    val musicId: Long,
)

/** The fast music info request has the same single field. */
typealias FastMusicInfoReqDto = MusicInfoReqDto

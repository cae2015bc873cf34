package com.jalderel.ai.adapter.upload.real

import com.jalderel.ai.network.api.dto.PlatformVideoDto
import com.jalderel.ai.spec.upload.PlatformVideo

/**
 * Arguments are positional, so their order must match PlatformVideo's constructor.
 */
internal fun PlatformVideoDto.toDomain(): PlatformVideo = PlatformVideo(
    id,
    sn,
    platformValue,
    name,
    author,
    coverUrl,
    copyUrl,
    durationMs,
    status,
)

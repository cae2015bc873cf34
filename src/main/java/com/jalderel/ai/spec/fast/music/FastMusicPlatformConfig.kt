/*
 * Entry returned by loadPlatformConfigs; every field is nullable, and icon is a FastRawJson value.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

data class FastMusicPlatformConfig(
    val platform: String?,
    val desc: String?,
    val available: Int?,
    val icon: FastRawJson?,
)

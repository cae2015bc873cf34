/*
 * Holds optional parsed video metadata next to a raw FastJsonValue.
 */
package com.jalderel.ai.spec.fast.final_

data class FastLegacyVideoInfo(
    val duration: Double?,
    val resolution: FastLegacyVideoResolution?,
    val watermark: Boolean?,
    val raw: FastJsonValue,
)

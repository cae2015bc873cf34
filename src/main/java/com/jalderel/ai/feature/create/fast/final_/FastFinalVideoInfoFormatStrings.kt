/*
 * Four display strings for a video's resolution, frame rate, size and format.
 */
package com.jalderel.ai.feature.create.fast.final_

data class FastFinalVideoInfoFormatStrings(
    val resolution: String,
    val frameRate: String,
    val fileSizeMegabytes: String,
    val containerAndCodec: String
)

package com.jalderel.ai.feature.create.fast.final_

data class FastFinalResolution(
    val width: Double?,
    val height: Double?
) {
    /**
     * Both dimensions may be null, and nothing here checks their range.
     */
    override fun toString(): String = "Resolution(width=$width, height=$height)"
}

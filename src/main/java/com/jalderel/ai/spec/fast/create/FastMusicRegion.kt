package com.jalderel.ai.spec.fast.create

/**
 * Music region in milliseconds; [endMs] must lie after a non-negative [startMs].
 */
data class FastMusicRegion(
    val startMs: Long,
    val endMs: Long,
) {
    /**
     * Zero-length regions fail too: start 500 with end 500 throws.
     */
    init {
        require(startMs >= 0) { "startMs must be non-negative" }
        require(endMs > startMs) { "endMs must be greater than startMs" }
    }
}

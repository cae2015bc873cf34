package com.jalderel.ai.feature.create.fast.workspace

/**
 * Pairs a camera framing with a camera motion.
 */
data class CameraVisual(
    val framing: Framing,
    val motion: Motion,
) {
    enum class Framing { WIDE, CLOSE, MEDIUM, PERFORMANCE }

    enum class Motion { DOLLY_BACK, PUSH_IN, ORBIT, LATERAL, LOCKED, GUIDED }
}

/*
 * Splits SSE frames into a Data frame that wraps one parsed enhancement value and a singleton Done
 * marker.
 */
package com.jalderel.ai.network.api.dto

sealed interface FastPromptEnhancementSseFrame {
    data class Data(
        val value: FastPromptEnhancementFrame,
    ) : FastPromptEnhancementSseFrame

    data object Done : FastPromptEnhancementSseFrame
}

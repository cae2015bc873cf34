/*
 * Models an AI Enhance run as a closed set of events: started, text deltas, completed with text,
 * failed with an optional message and code, or cancelled.
 */
package com.jalderel.ai.spec.fast.prompt

sealed interface FastPromptEnhancementEvent {
    data object Started : FastPromptEnhancementEvent

    data class TextDelta(val text: String) : FastPromptEnhancementEvent {
        init {
            // An empty string is rejected at construction, so building a delta from "" throws
            // IllegalArgumentException.
            require(text.isNotEmpty()) { "AI Enhance text delta must not be empty" }
        }
    }

    data class Completed(val text: String) : FastPromptEnhancementEvent

    data class Failed(
        val message: String?,
        val code: String? = null,
    ) : FastPromptEnhancementEvent

    data object Cancelled : FastPromptEnhancementEvent
}

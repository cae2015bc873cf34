package com.jalderel.ai.spec.fast.create

/**
 * Model style for Fast Create, sent as [wireValue].
 *
 * [CUSTOM] uses explicit model ids; Studio and Fast must not include model ids.
 */
enum class FastCreateModelStyle(val wireValue: String) {
    /**
     * These lowercase strings become the payload's agentModelStyle when product policy includes
     * it.
     */
    STUDIO("studio"),
    FAST("fast"),
    CUSTOM("custom"),
}

package com.jalderel.ai.feature.create.fast.workspace

/**
 * Holds a fixed, read-only set of seven prompt field names.
 */
object PromptFieldNames {
    @JvmField
    val values: Set<String> = setOf("Duration", "Type", "Lipsync", "Mood", "Location", "Characters", "Props")
}

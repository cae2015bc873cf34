package com.jalderel.ai.spec.agent.preview

/**
 * Times are plain Doubles; nothing here checks startTime against endTime.
 */
data class LyricLine(   
    val id: Int,
    val startTime: Double,
    val endTime: Double,
    val text: String,
    val hasVocals: Boolean
)

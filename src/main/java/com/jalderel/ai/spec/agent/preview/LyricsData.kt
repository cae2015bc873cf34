package com.jalderel.ai.spec.agent.preview

/**
 * Wraps the line list so MusicAnalysisData can hold lyrics as one nullable value.
 */
data class LyricsData(
    val lyrics: List<LyricLine>
)

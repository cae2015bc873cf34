package com.jalderel.ai.spec.agent.preview

/**
 * lyrics and pacingPlan default to null and may be omitted; the other three are required.
 */
data class MusicAnalysisData(
    val musicInfo: StepMusicInfo,
    val segmentationResult: SegmentationResult,
    val lyrics: LyricsData? = null,
    val deepAnalysis: DeepAnalysis,
    val pacingPlan: PacingPlanData? = null
)

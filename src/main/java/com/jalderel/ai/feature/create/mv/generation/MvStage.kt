package com.jalderel.ai.feature.create.mv.generation

/** Stages of MV generation, in the order the preview pager shows them. */
enum class MvStage {
    InputAnalysis,
    MusicAnalysis,
    StyleFramework,
    CreativeBrief,
    References,
    ScenePlanning,
    ShotPlanning,
    Storyboard,
    VideoClips,
    FinalVideo;

    /** 1-based position of this stage. */
    fun step(): Int = ordinal + 1

    /** Rank compared with the highest stage reached (1..10). */
    fun rank(): Int = step()
}

package com.jalderel.ai.feature.create.fast.workspace

/** Stages of the storyboard pipeline, in the order they run. */
enum class StoryboardStage {
    PROMPT,
    MUSIC_ANALYSIS,
    STYLE,
    CREATIVE_BRIEF,
    REFERENCE_IMAGES,
    SCENE_PLAN,
    STORYBOARD,
    VIDEO_CLIPS,
    POST_PRODUCTION;

    /** Earlier stages rank lower; feedback on a stage carries the layers of the stages before it. */
    fun priority(): Int = ordinal
}

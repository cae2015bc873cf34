package com.jalderel.ai.feature.create.fast.workspace

/** Stages of the storyboard pipeline, in the order they run. */
enum class StoryboardStage {
    PROMPT,
    MUSIC_ANALYSIS,
    CREATIVE_BRIEF,
    STYLE,
    KEY_ARTWORK,
    BACK_ARTWORK,
    REFERENCE_IMAGES,
    SCENE_PLAN,
    STORYBOARD,
    VIDEO_CLIPS,
    POST_PRODUCTION,
    FINAL_MEDIA;

    /** Earlier stages rank lower; feedback on a stage carries the layers of the stages before it. */
    fun priority(): Int = ordinal
}

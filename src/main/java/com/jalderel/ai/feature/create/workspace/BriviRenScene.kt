package com.jalderel.ai.feature.create.workspace

/**
 * One scene tile used by the scene selector.
 */
data class BriviRenScene(
    val sceneId: String,
    val sceneName: String,
    val scenePrompt: String,
    val customFlag: Boolean,
)

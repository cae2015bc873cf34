package com.jalderel.ai.feature.create.fast.workspace

/**
 * sceneCount is stored apart from scenes, and this class does not check it against scenes.size.
 */
data class FastScenePlanNormalized(
    val sceneCount: Int,
    val scenes: List<FastWorkspaceSceneState>,
    val warnings: List<String>,
)

/** The scene plan under the names its parser and views use. */
typealias ScenePlanListing = FastScenePlanNormalized
typealias ScenePlanItem = FastScenePlanItem
typealias FastWorkspaceSceneState = FastScenePlanItem
typealias ScenePlanConcept = FastScenePlanConcept

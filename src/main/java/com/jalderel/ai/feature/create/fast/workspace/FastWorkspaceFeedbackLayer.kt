package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.serialization.json.JsonObject

/**
 * One entry per storyboard step. contentUrl may be null, and summary is kept as raw JSON.
 */
data class FastWorkspaceFeedbackLayer(
    val stage: StoryboardStage,
    val stepId: String,
    val stepTaskName: String,
    val contentType: String,
    val contentUrl: String?,
    val summary: JsonObject,
)

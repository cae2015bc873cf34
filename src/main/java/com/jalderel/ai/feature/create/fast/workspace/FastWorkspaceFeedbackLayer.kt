package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.serialization.json.JsonElement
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

/** The feedback layer under the name the storyboard card builders use. */
typealias StoryboardCard = FastWorkspaceFeedbackLayer

/** The storyboard stage under the name the final-video card uses. */
typealias ArtifactKind = StoryboardStage

/** A step card: its id, title, content kind, media and metadata become the layer's fields. */
fun StoryboardCard(
    stage: StoryboardStage,
    id: String,
    title: String,
    kind: String,
    mediaUrl: String?,
    metadata: Map<String, JsonElement>,
): StoryboardCard = FastWorkspaceFeedbackLayer(stage, id, title, kind, mediaUrl, JsonObject(metadata))

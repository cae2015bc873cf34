/*
 * Identifies the storyboard item that feedback is about; agentName defaults to storyboard_agent
 * and the content fields to null.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastWorkspaceFeedbackTarget(
    val stage: StoryboardStage,
    val stepId: String,
    val stepTaskName: String,
    val itemId: String,
    val itemIndex: Int,
    val agentName: String = "storyboard_agent",
    val contentType: String? = null,
    val contentUrl: String? = null,
    val contentSummaryJson: String? = null,
)

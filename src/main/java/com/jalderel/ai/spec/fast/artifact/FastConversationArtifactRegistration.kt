/*
 * Groups artifacts under one flow UUID for a single registration call.
 */
package com.jalderel.ai.spec.fast.artifact

data class FastConversationArtifactRegistration(
    val flowUuid: String,
    val artifacts: List<FastConversationArtifact>,
)

/*
 * Immutable value pairing a kind string with its ArtifactPayload content.
 */
package com.jalderel.ai.spec.agent.preview

data class ArtifactItem(
    val kind: String,
    val payload: ArtifactPayload,
)

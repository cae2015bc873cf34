/*
 * Immutable value holding an artifact's block type, owner id and text.
 */
package com.jalderel.ai.spec.agent.preview

data class ArtifactPayload(
    val blockType: String,
    val ownerId: String,
    val text: String,
)

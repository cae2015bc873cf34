/*
 * Immutable value pairing an artifact's type string with its URL.
 */
package com.jalderel.ai.spec.fast.artifact

data class FastConversationArtifact(
    val type: String,
    val url: String,
)

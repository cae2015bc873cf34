/*
 * Immutable value pairing an id and a label with an action string.
 */
package com.jalderel.ai.spec.agent.preview

data class ReviewOption(
    val id: String,
    val label: String,
    val action: String,
)

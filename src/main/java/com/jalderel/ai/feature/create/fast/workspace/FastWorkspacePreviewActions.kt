/*
 * Flags for whether a preview can be modified or regenerated, plus an optional disabled reason.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastWorkspacePreviewActions(
    val canModify: Boolean = false,
    val canRegenerate: Boolean = false,
    val disabledReason: String? = null,
)

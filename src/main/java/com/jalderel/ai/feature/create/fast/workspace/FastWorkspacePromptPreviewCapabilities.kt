/*
 * Pairs a copy flag with the modify action's panel visibility.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastWorkspacePromptPreviewCapabilities(
    val canCopy: Boolean,
    val modifyAvailability: PanelVisibility,
)

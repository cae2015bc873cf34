/*
 * Carries a loaded FastWorkspaceAssets value as a FastAgentListener.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets

internal data class AssetsLoaded(
    val value: FastWorkspaceAssets,
) : FastAgentListener

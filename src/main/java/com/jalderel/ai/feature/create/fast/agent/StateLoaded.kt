/*
 * Wraps a loaded workspace state as a FastAgentListener value.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState

data class StateLoaded(
    val value: FastWorkspaceState
) : FastAgentListener

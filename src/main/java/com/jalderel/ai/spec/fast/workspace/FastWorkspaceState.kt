package com.jalderel.ai.spec.fast.workspace

import com.jalderel.ai.spec.fast.common.FastRawJson

/**
 * Thread (workspace) run-id and pipeline snapshot.
 *
 * @property threadId Thread id.
 * @property activeRunId Currently active run, or `null`.
 * @property pipelineState Pipeline-state summary, or `null`.
 * @property autoMode Whether the thread is in auto mode, or `null`.
 * @property raw Raw payload.
 */
data class FastWorkspaceState(
    val threadId: String,
    val activeRunId: String?,
    val pipelineState: FastRawJson?,
    val autoMode: Boolean?,
    val raw: FastRawJson,
)

/*
 * Replay of a thread: header fields, metadata, diagnostics, assets keyed by string, an event list
 * and a raw JSON value.
 */
package com.jalderel.ai.spec.fast.replay

import com.jalderel.ai.spec.fast.common.FastRawJson

data class FastReplay(
    val schemaVersion: Int,
    val replayId: String,
    val threadId: String,
    val fidelity: FastReplayFidelity,
    val compilerVersion: String,
    val generatedAt: String,
    val sourceRevision: String,
    val logicalDurationMs: Long,
    val metadata: FastReplayMetadata,
    val diagnostics: List<String>,
    val assets: Map<String, FastReplayAssetDefinition>,
    val events: List<FastReplayEvent>,
    val raw: FastRawJson,
)

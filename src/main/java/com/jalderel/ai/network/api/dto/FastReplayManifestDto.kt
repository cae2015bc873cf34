/*
 * Groups a fast-replay manifest's header fields, metadata, diagnostics, string-keyed asset
 * definitions and event list, keeping the raw JSON object alongside.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonObject

data class FastReplayManifestDto(
    val schemaVersion: Int,
    val replayId: String,
    val threadId: String,
    val fidelity: String,
    val compilerVersion: String,
    val generatedAt: String,
    val sourceRevision: String,
    val logicalDurationMs: Long,
    val metadata: FastReplayMetadataDto,
    val diagnostics: List<String>,
    val assets: Map<String, FastReplayAssetDefinitionDto>,
    val events: List<FastReplayEventDto>,
    val raw: JsonObject,
)

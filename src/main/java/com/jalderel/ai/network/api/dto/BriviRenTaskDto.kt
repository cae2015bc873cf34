/*
 * Holds one task record decoded from JSON: identifiers, status, credit estimate, and nested
 * progress, asset and input objects.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so a payload missing any key still decodes; error stays raw JSON,
 * so any shape is accepted.
 */
@Serializable
data class BriviRenTaskDto(
    val ok: Boolean = true,
    val taskId: String = "",
    val flowUuid: String = "",
    val runId: String = "",
    val currentRunId: String? = null,
    val status: String = "",
    val stage: String? = null,
    val message: String? = null,
    val attempt: Int = 0,
    val idempotencyKey: String? = null,
    val estimatedCredits: Int? = null,
    val generationMode: String? = null,
    val progress: BriviRenTaskProgressDto? = null,
    val assets: BriviRenTaskAssetsDto? = null,
    val error: JsonElement? = null,
    val input: BriviRenTaskInputDto? = null,
)

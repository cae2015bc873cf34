/*
 * Holds one immutable event record with its identifiers, ordering numbers, kind, JSON payload and
 * raw object, plus nullable fields that can be absent.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * As a data class, equality and hashing compare all twenty-two properties, including both JSON
 * objects, so two events that differ only in raw are unequal.
 */
data class FastReplayEventDto(
    val id: String,
    val sequence: Long,
    val logicalTimeMs: Long,
    val sourceTime: String?,
    val runId: String?,
    val kind: String,
    val optional: Boolean,
    val payload: JsonObject,
    val message: FastUiMessageDto?,
    val messageId: String?,
    val partId: String?,
    val delta: String?,
    val part: JsonElement?,
    val stage: String?,
    val assetType: String?,
    val assetId: String?,
    val total: Int?,
    val identityField: String?,
    val identityValue: String?,
    val matched: Boolean?,
    val status: String?,
    val raw: JsonObject,
)

/*
 * Adapts FastFinalRenderApi to FastFinalRenderService. Each method converts its query or command
 * to a DTO, calls one endpoint, checks the returned envelope and maps its data to a domain type.
 * The envelope helpers above the class decide acceptance: requireAccepted throws an
 * AppError.Server with the envelope code and its resolved message, requiredData also throws when
 * data is missing, and optionalData allows missing data. The endpoint name passed to them is
 * placed in the error message.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.dto.FastFinalBackendEnvelopeDto
import com.jalderel.ai.network.api.FastFinalRenderApi
import com.jalderel.ai.network.api.dto.toDomain
import com.jalderel.ai.network.api.dto.toDto
import com.jalderel.ai.network.api.dto.toFastMergeRenderCreateResult
import com.jalderel.ai.spec.fast.final_.FastFinalRenderService
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetail
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastMergeConfig
import com.jalderel.ai.spec.fast.final_.FastMergeConfigQuery
import com.jalderel.ai.spec.fast.final_.FastMergeConfigSave
import com.jalderel.ai.spec.fast.final_.FastMergeRenderCreate
import com.jalderel.ai.spec.fast.final_.FastMergeRenderCreateResult
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetail
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetail
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetailQuery

/**
 * For example, an accepted envelope with code 0 and no data throws code "0" with the message
 * "<endpoint> returned no data".
 */
internal fun <T> FastFinalBackendEnvelopeDto<T>.requiredData(endpoint: String): T =
    requireAccepted(endpoint).let {
        data ?: throw AppError.Server(
            code = code.toString(),
            message = "$endpoint returned no data",
        )
    }

/**
 * Once the envelope is accepted, missing data comes back as null instead of an error.
 */
internal fun <T> FastFinalBackendEnvelopeDto<T>.optionalData(endpoint: String): T? =
    requireAccepted(endpoint).let { data }

/**
 * The code must be -1 and either msg or message must contain the text, ignoring case, with null
 * fields read as empty. Code -1 with message "task NOT found" gives true; code 0 with the same
 * text gives false.
 */
internal fun <T> FastFinalBackendEnvelopeDto<T>.isTaskNotFound(): Boolean =
    code == -1 && listOf(msg, message).any { it.orEmpty().contains("Task not found", ignoreCase = true) }

/**
 * Returns normally only when isAccepted is true.
 */
internal fun <T> FastFinalBackendEnvelopeDto<T>.requireAccepted(endpoint: String) {
    if (isAccepted) return
    throw AppError.Server(
        code = code.toString(),
        message = "$endpoint: $resolvedErrorMessage",
    )
}

class RealFastFinalRenderAdapter(
    private val api: FastFinalRenderApi
) : FastFinalRenderService {
    override suspend fun saveMergeConfig(command: FastMergeConfigSave): Result<Unit> =
        fastResult("Fast Final save merge config") {
            val envelope = api.saveMergeConfig(command.toDto())
            // The backend endpoint name goes into the error message, while the fastResult label is
            // separate.
            envelope.requireAccepted("saveRenderVideoMergeConfig")
            Unit
        }

    override suspend fun loadLatestMergeConfig(query: FastMergeConfigQuery): Result<FastMergeConfig?> =
        fastResult("Fast Final latest merge config") {
            val envelope = api.queryLatestMergeConfig(query.toDto())
            // An accepted reply with no data yields a null config, and the query's flowIndex is
            // passed to the mapping.
            envelope.optionalData("getLatestRenderVideoMergeConfig")?.toDomain(query.flowIndex)
        }

    override suspend fun loadVersionedTaskDetail(query: FastVersionedTaskDetailQuery): Result<FastVersionedTaskDetail> =
        fastResult("Fast Final versioned task detail") {
            api.queryVersionedTaskDetail(query.toDto())
                .requiredData("queryAgentMvWithSlices")
                .toDomain(requestedFlowIndex = query.flowIndex)
        }

    override suspend fun loadMergeRenderTaskDetail(query: FastMergeRenderTaskDetailQuery): Result<FastMergeRenderTaskDetail?> =
        fastResult("Fast Final merge task detail") {
            val envelope = api.queryMergeRenderTaskDetail(query.toDto())
            // This check runs before optionalData, so a not-found reply becomes a successful null
            // and never reaches requireAccepted.
            if (envelope.isTaskNotFound()) {
                null
            } else {
                envelope.optionalData("getRenderVideoMergeTaskDetailInfo")?.toDomain(query.flowIndex)
            }
        }

    override suspend fun createMergeRenderTask(command: FastMergeRenderCreate): Result<FastMergeRenderCreateResult> =
        fastResult("Fast Final create render task") {
            val envelope = api.createMergeRenderTask(command.toDto())
            envelope.requireAccepted("createRenderVideoMergeTask")
            // Data is passed on as is, without requiredData's null check, so an accepted reply
            // with no data still reaches the mapper.
            envelope.data.toFastMergeRenderCreateResult()
        }

    override suspend fun loadLegacyTaskDetail(query: FastLegacyTaskDetailQuery): Result<FastLegacyTaskDetail> =
        fastResult("Fast Final legacy task detail") {
            // Unlike the versioned query, no flow index is passed to the mapping.
            api.queryLegacyTaskDetail(query.toDto()).requiredData("getTaskDetailInfo").toDomain()
        }
}

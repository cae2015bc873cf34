package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastAgentOrigins
import com.jalderel.ai.network.api.dto.FastReferenceGenerationRequestDto
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationRequest
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService

class RealFastReferenceGenerationAdapter(
    private val api: FastAgentApi,
    agentKind: FastAgentKind = FastAgentKind.STORYBOARD,
    origin: String? = null,
) : FastReferenceGenerationService {
    /**
     * An explicit origin overrides the one derived from agentKind, so with neither argument given
     * the STORYBOARD origin is used.
     */
    private val origin = origin ?: FastAgentOrigins.forKind(agentKind)
    override suspend fun submit(
        request: FastReferenceGenerationRequest,
    ): Result<FastReferenceGenerationOperation> = fastResult("Fast reference submit") {
        api.submitReferenceGeneration(
            threadId = request.threadId,
            targetRefId = request.targetRefId,
            idempotencyKey = request.idempotencyKey,
            body = FastReferenceGenerationRequestDto(
                refIds = request.refIds,
                prompt = request.prompt,
                version = request.version,
            ),
        ).toDomain(requestedTargetRefId = request.targetRefId, origin = origin)
    }

    override suspend fun query(
        threadId: String,
        operationId: String,
    ): Result<FastReferenceGenerationOperation> = fastResult("Fast reference query") {
        // Unlike submit, no requested target ref is supplied here, only the origin.
        api.queryReferenceGeneration(threadId, operationId)
            .toDomain(origin = origin)
    }
}

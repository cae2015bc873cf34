/*
 * Saves a flow's conversation artifacts through the remote API and turns the reply into a service
 * result. The registration is mapped to a request DTO and sent. The reply is then checked in two
 * stages: a rejected envelope and an accepted envelope with no data each raise AppError.Server,
 * using the envelope code.
 */
package com.jalderel.ai.adapter.fast.real

import kotlin.Result
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.FastConversationArtifactApi
import com.jalderel.ai.network.api.dto.FastConversationArtifactItemDto
import com.jalderel.ai.network.api.dto.FastSaveConversationArtifactsRequestDto
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactRegistration
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactResult
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactService
import com.jalderel.ai.spec.fast.common.FastRawJson

class RealFastConversationArtifactAdapter(
    private val api: FastConversationArtifactApi,
) : FastConversationArtifactService {

    override suspend fun register(
        registration: FastConversationArtifactRegistration,
    ): Result<FastConversationArtifactResult> = fastResult("saveConversationArtifacts") {
        val request = FastSaveConversationArtifactsRequestDto(
            flowUuid = registration.flowUuid,
            artifacts = registration.artifacts.map { artifact ->
                FastConversationArtifactItemDto(artifactType = artifact.type, artifactUrl = artifact.url)
            },
        )
        val envelope = api.saveConversationArtifacts(request)
        if (!envelope.isAccepted) {
            throw AppError.Server(envelope.code.toString(), envelope.message ?: "Artifact save failed")
        }
        val data = envelope.data ?: throw AppError.Server(
            envelope.code.toString(),
            "Artifact save returned no result",
        )
        FastConversationArtifactResult(
            savedCount = data.savedCount,
            userAssetSyncedCount = data.userAssetSyncedCount,
            artifactIds = data.artifactIds,
            raw = FastRawJson(envelope.raw.toString()),
        )
    }
}

/*
 * Starts an AI agent session. The create payload is copied field by field into the request DTO,
 * the API is called, and the envelope is checked before a session is built. A failed envelope,
 * missing data, or a flowUuid that is blank after trimming each raise AppError.Server inside the
 * fastResult block.
 */
package com.jalderel.ai.adapter.fast.real

import kotlin.Result
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.FastCreateApi
import com.jalderel.ai.network.api.dto.FastCreateAgentReqDto
import com.jalderel.ai.spec.fast.create.FastCreatePayload
import com.jalderel.ai.spec.fast.create.FastCreateService
import com.jalderel.ai.spec.fast.create.FastCreateSession

class RealFastCreateAdapter(private val api: FastCreateApi) : FastCreateService {

    override suspend fun createSession(payload: FastCreatePayload): Result<FastCreateSession> =
        fastResult("createAiAgentSessions") {
            val dto = FastCreateAgentReqDto(
                musicId = payload.musicId,
                prompt = payload.prompt,
                aspectRatio = payload.aspectRatio,
                rangStartMs = payload.rangStartMs,
                rangEndMs = payload.rangEndMs,
                openWatermark = payload.openWatermark,
                enablePublic = payload.enablePublic,
                resolution = payload.resolution,
                autoExecEnabled = payload.autoExecEnabled,
                type = payload.type,
                agentModelStyle = payload.agentModelStyle,
                imageModelId = payload.imageModelId,
                videoModelId = payload.videoModelId,
                couponNo = payload.couponNo,
            )
            val envelope = api.createAiAgentSessions(dto)
            // The numeric envelope code becomes the error code string. A null message falls back
            // to fixed text, so the error always has a message.
            if (!envelope.isSuccess) {
                throw AppError.Server(envelope.code.toString(), envelope.message ?: "Fast create failed")
            }
            val data = envelope.data ?: throw AppError.Server(
                envelope.code.toString(),
                "Fast create returned no session",
            )
            // Trimming first means a whitespace-only flowUuid such as "  " counts as empty, and
            // the stored value has no surrounding spaces.
            val flowUuid = data.flowUuid.trim()
            if (flowUuid.isEmpty()) {
                // This uses the fixed FAST_CONTRACT code instead of the envelope code, because the
                // envelope itself reported success.
                throw AppError.Server(code = "FAST_CONTRACT", message = "Fast create returned an empty flowUuid")
            }
            // Falls back to the plain id when the response carries no sessionsId.
            FastCreateSession(flowUuid, null, data.sessionsId ?: data.id)
        }
}

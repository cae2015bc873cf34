/*
 * Implements AgentSessionService on top of AgentApi. Each of the three methods sends one request
 * DTO, unwraps the response envelope and folds every outcome into a Result. A success envelope
 * with non-null data yields success. A non-success envelope or null data throws AppError.Server
 * inside the try, so the AppError catch turns it into a failure. IOException becomes
 * AppError.Network, other exceptions become AppError.Unknown, and cancellation is rethrown. Only
 * then does Result.map turn the DTOs into domain types through the mappers in
 * RealAgentSessionAdapterKt.
 */
package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.dto.AgentSessionsReqDto
import com.jalderel.ai.network.api.dto.SessionsParamsReqDto
import com.jalderel.ai.network.api.dto.VmStatusReqDto
import com.jalderel.ai.spec.agent.AgentSessionPage
import com.jalderel.ai.spec.agent.AgentSessionParams
import com.jalderel.ai.spec.agent.AgentSessionService
import com.jalderel.ai.spec.agent.VmGenerateResult
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

class RealAgentSessionAdapter(
    private val api: AgentApi
) : AgentSessionService {

    /**
     * Fetches the parameter entries for one flow. An empty list in data still counts as success;
     * only null data becomes a failure.
     */
    override suspend fun getSessionParams(flowUuid: String): Result<List<AgentSessionParams>> =
        (try {
            val response = api.getAiAgentSessionsParamsList(
                SessionsParamsReqDto(flowUuid = flowUuid)
            )
            if (response.isSuccess) {
                Result.success(
                    response.data ?: throw AppError.Server(
                        code = response.code.toString(),
                        message = "Empty response data"
                    )
                )
            } else {
                throw AppError.Server(
                    code = response.code.toString(),
                    message = response.message ?: "Request failed"
                )
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            // Rethrown before the generic Exception catch, which would otherwise capture coroutine
            // cancellation and report it as AppError.Unknown.
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }).map { dtos -> dtos.map { it.toDomain() } }

    override suspend fun listSessions(
        anchor: String?,
        limit: Int
    ): Result<AgentSessionPage> = (try {
        // A null anchor is sent as "1". For example, listSessions(null, 20) requests anchor "1"
        // with limit 20.
        val response = api.getAiAgentSessionsList(
            AgentSessionsReqDto(
                anchor = anchor ?: "1",
                limit = limit
            )
        )
        if (response.isSuccess) {
            Result.success(
                response.data ?: throw AppError.Server(
                    code = response.code.toString(),
                    message = "Empty response data"
                )
            )
        } else {
            throw AppError.Server(
                code = response.code.toString(),
                message = response.message ?: "Request failed"
            )
        }
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(AppError.Network(e.message ?: "Network error"))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
    }).map { dto ->
        AgentSessionPage(
            anchor = dto.anchor,
            end = dto.end,
            items = dto.list.map { it.toDomain() }
        )
    }

    /**
     * Makes a single request per call and never repeats it, so any repeated polling is driven by
     * the caller.
     */
    override suspend fun pollVmStatus(agentMusicMvId: Long): Result<VmGenerateResult> =
        (try {
            val response = api.queryMusicGenerateResult(
                VmStatusReqDto(agentMusicMvId = agentMusicMvId)
            )
            if (response.isSuccess) {
                Result.success(
                    response.data ?: throw AppError.Server(
                        code = response.code.toString(),
                        message = "Empty response data"
                    )
                )
            } else {
                throw AppError.Server(
                    code = response.code.toString(),
                    message = response.message ?: "Request failed"
                )
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }).map { it.toDomain() }
}

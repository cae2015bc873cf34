package com.jalderel.ai.adapter.create.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.CreateRuleApi
import com.jalderel.ai.network.api.dto.AgentMusicInfoDto
import com.jalderel.ai.network.api.dto.AgentMusicSliceInfoDto
import com.jalderel.ai.network.api.dto.AgentParamsDetailDto
import com.jalderel.ai.network.api.dto.AgentParamsDetailReqDto
import com.jalderel.ai.spec.create.AgentMusicInfo
import com.jalderel.ai.spec.create.AgentMusicSliceInfo
import com.jalderel.ai.spec.create.AgentParamsDetail
import com.jalderel.ai.spec.create.CreateRuleService
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

class RealCreateRuleAdapter(
    private val api: CreateRuleApi
) : CreateRuleService {

    override suspend fun getAgentParamsDetail(flowUuid: String): Result<AgentParamsDetail> {
        return try {
            val response = api.queryAgentParamsDetail(AgentParamsDetailReqDto(flowUuid))
            if (response.isSuccess) {
                // A success envelope without data still fails; for example, code 200 with null
                // data gives Server("200", "Empty response data").
                response.data?.let { Result.success(it) }
                    ?: Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }.map { it.toDomain() }
    }

    override suspend fun getCreditsPerSec(): Result<Int> {
        return try {
            val response = api.getCreditsPerSec()
            if (response.isSuccess) {
                response.data?.let { Result.success(it) }
                    ?: Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
    }
}

/**
 * Copies each field one to one; nested music and slice info stay null when the DTO has none,
 * instead of being defaulted.
 */
private fun AgentParamsDetailDto.toDomain(): AgentParamsDetail {
    return AgentParamsDetail(
        uid = uid,
        flowUuid = flowUuid,
        aspectRatio = aspectRatio,
        resolution = resolution,
        type = type,
        agentVersion = agentVersion,
        prompt = prompt,
        effectsTypeId = effectsTypeId,
        fitMusicType = fitMusicType,
        openWatermark = openWatermark,
        enablePublic = enablePublic,
        videoUrl = videoUrl,
        musicInfo = musicInfo?.toDomain(),
        musicSliceInfo = musicSliceInfo?.toDomain()
    )
}

private fun AgentMusicInfoDto.toDomain(): AgentMusicInfo {
    return AgentMusicInfo(
        musicId = musicId,
        sn = sn,
        beats = beats,
        name = name,
        url = url,
        coverUrl = coverUrl,
        author = author,
        duration = duration,
        status = status,
        platform = platform,
        bpm = bpm
    )
}

private fun AgentMusicSliceInfoDto.toDomain(): AgentMusicSliceInfo {
    return AgentMusicSliceInfo(
        musicId = musicId,
        rangStartMs = rangStartMs,
        rangEndMs = rangEndMs,
        status = status,
        originUrl = originUrl,
        resultUrl = resultUrl
    )
}

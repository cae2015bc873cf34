/*
 * Maps the network DTOs returned by AgentApi into the spec.agent domain types field for field,
 * with no value conversion. The adapter calls these from Result.map, so they run only on
 * successful responses. The VmGenerateResultDto mapper delegates each music detail to the private
 * VmMusicDetailDto mapper.
 */
package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.network.api.dto.AgentSessionItemDto
import com.jalderel.ai.network.api.dto.SessionsParamsItemDto
import com.jalderel.ai.network.api.dto.VmGenerateResultDto
import com.jalderel.ai.network.api.dto.VmMusicDetailDto
import com.jalderel.ai.spec.agent.AgentSession
import com.jalderel.ai.spec.agent.AgentSessionParams
import com.jalderel.ai.spec.agent.VmGenerateResult
import com.jalderel.ai.spec.agent.VmMusicDetail

// Extension functions for DTO to Domain mapping

internal fun AgentSessionItemDto.toDomain(): AgentSession = AgentSession(
    id = id,
    type = type,
    flowUuid = flowUuid,
    title = title,
    prompt = prompt,
    agentVersion = agentVersion,
    agentScheme = agentScheme,
    ext = ext
)

/**
 * Copies each field as it is, so any nullability or defaults come from the DTO and domain class
 * definitions.
 */
internal fun SessionsParamsItemDto.toDomain(): AgentSessionParams = AgentSessionParams(
    id = id,
    flowUuid = flowUuid,
    musicId = musicId,
    sessionsId = sessionsId,
    musicSliceId = musicSliceId,
    aspectRatio = aspectRatio,
    enablePublic = enablePublic,
    resolution = resolution,
    type = type,
    agentVersion = agentVersion,
    effectsTypeId = effectsTypeId,
    effectsSliceDurationMs = effectsSliceDurationMs,
    ext = ext
)

/**
 * The DTO field musicDetailS becomes musicDetails, with each element mapped in order. The domain
 * list keeps the same length and order as the DTO list.
 */
internal fun VmGenerateResultDto.toDomain(): VmGenerateResult = VmGenerateResult(
    id = id,
    status = status,
    videoUrl = videoUrl,
    videoDurationMs = videoDurationMs,
    musicDetails = musicDetailS.map { it.toDomain() }
)

/**
 * Private, so it is reachable only within this file, here through the VmGenerateResultDto mapper.
 */
private fun VmMusicDetailDto.toDomain(): VmMusicDetail = VmMusicDetail(
    id = id,
    url = url,
    durationMs = durationMs,
    mvUrl = mvUrl,
    videoMvStatus = videoMvStatus,
    mvWidth = mvWidth,
    mvHeight = mvHeight,
    mvCoverUrl = mvCoverUrl,
    mvDurationMs = mvDurationMs
)

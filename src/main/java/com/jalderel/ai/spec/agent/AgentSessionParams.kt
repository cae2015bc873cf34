/*
 * Session parameters returned as a list by AgentSessionService.getSessionParams for a flow UUID;
 * only id, flowUuid, enablePublic and type are non-null.
 */
package com.jalderel.ai.spec.agent

data class AgentSessionParams(
    val id: Long,
    val flowUuid: String,
    val musicId: Long?,
    val sessionsId: Long?,
    val musicSliceId: Long?,
    val aspectRatio: String?,
    val enablePublic: Boolean,
    val resolution: String?,
    val type: Int,
    val agentVersion: String?,
    val effectsTypeId: Long?,
    val effectsSliceDurationMs: Int?,
    val ext: String?
)

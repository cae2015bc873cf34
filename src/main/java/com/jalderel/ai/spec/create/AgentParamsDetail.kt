/*
 * Carries the stored settings of one creation flow, as returned by
 * CreateRuleService.getAgentParamsDetail for a flowUuid.
 */
package com.jalderel.ai.spec.create

/**
 * Only flowUuid is required; every other field is nullable, so readers must handle absent values.
 */
data class AgentParamsDetail(
    val uid: Long?,
    val flowUuid: String,
    val aspectRatio: String?,
    val resolution: String?,
    val type: Int?,
    val agentVersion: String?,
    val prompt: String?,
    val effectsTypeId: Long?,
    val fitMusicType: Int?,
    val openWatermark: Boolean?,
    val enablePublic: Boolean?,
    val videoUrl: String?,
    val musicInfo: AgentMusicInfo?,
    val musicSliceInfo: AgentMusicSliceInfo?,
)

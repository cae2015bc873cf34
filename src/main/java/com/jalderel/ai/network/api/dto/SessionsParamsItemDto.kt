package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * 会话创作参数项。
 */
@Serializable
data class SessionsParamsItemDto(
    val id: Long = 0,
    val flowUuid: String = "",
    val musicId: Long? = null,
    val sessionsId: Long? = null,
    val musicSliceId: Long? = null,
    val aspectRatio: String? = null,
    val enablePublic: Boolean = true,
    val resolution: String? = null,
    val type: Int = 0,
    val agentVersion: String? = null,
    // 特效 typeId
    val effectsTypeId: Long? = null,
    // 特效片段时长（ms）
    val effectsSliceDurationMs: Int? = null,
    // 扩展信息
    val ext: String? = null,
)

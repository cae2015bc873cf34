package com.jalderel.ai.spec.agent

/**
 * 代表一个Agent会话的数据模型
 */
data class AgentSession(
    val id: Long,
    val type: Int,
    val flowUuid: String,
    val title: String?,
    val prompt: String?,
    val agentVersion: String?,
    val agentScheme: String?,
    val ext: String?
)

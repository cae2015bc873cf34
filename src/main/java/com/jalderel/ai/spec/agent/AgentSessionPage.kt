package com.jalderel.ai.spec.agent

/**
 * 代表一页Agent会话列表的分页信息
 */
data class AgentSessionPage(
    val anchor: String?,
    val end: Boolean,
    val items: List<AgentSession>
)

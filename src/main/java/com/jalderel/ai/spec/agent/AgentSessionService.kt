package com.jalderel.ai.spec.agent

/**
 * Agent session 辅助服务接口。
 */
interface AgentSessionService {

    /**
     * 会话列表。
     *
     * 锚点分页：[anchor] 首次为 null。
     */
    suspend fun listSessions(anchor: String? = null, limit: Int = 20): Result<AgentSessionPage>

    /**
     * 获取单个会话详情。
     */
    suspend fun getSessionParams(flowUuid: String): Result<List<AgentSessionParams>>

    /**
     * 轮询 VM 任务状态。
     */
    suspend fun pollVmStatus(agentMusicMvId: Long): Result<VmGenerateResult>
}

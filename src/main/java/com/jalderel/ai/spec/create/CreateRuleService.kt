package com.jalderel.ai.spec.create

interface CreateRuleService {
    /**
     * The payload is the credit cost of one second of generated video.
     */
    suspend fun getCreditsPerSec(): Result<Int>
    suspend fun getAgentParamsDetail(flowUuid: String): Result<AgentParamsDetail>
}

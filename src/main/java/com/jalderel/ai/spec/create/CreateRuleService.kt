package com.jalderel.ai.spec.create

import result.Result

interface CreateRuleService {
    /**
     * The Result<Any> payload is untyped, so callers must interpret its shape.
     */
    suspend fun getCreditsPerSec(): Result<Any>
    suspend fun getAgentParamsDetail(flowUuid: String): Result<AgentParamsDetail>
}

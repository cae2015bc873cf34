package com.jalderel.ai.spec.fast.create

import ca.m_2

/**
 * Both calls suspend and are keyed by model id, so call them from a coroutine.
 */
interface FastCreateAuthorizationService {
    suspend fun getStatus(modelId: Int): m_2<FastCreateAuthorizationStatus>
    suspend fun confirm(modelId: Int, source: String): m_2<Unit>
}

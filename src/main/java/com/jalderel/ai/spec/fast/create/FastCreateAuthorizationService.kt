/*
 * Declares suspending calls that read and confirm authorization for a model id, each returning a
 * Result.
 */
package com.jalderel.ai.spec.fast.create

interface FastCreateAuthorizationService {
    suspend fun getStatus(modelId: Int): Result<FastCreateAuthorizationStatus>
    suspend fun confirm(modelId: Int, source: String): Result<Boolean>
}

/*
 * Declares suspending loaders for a thread's workspace state and assets, each wrapping its outcome
 * in Result.
 */
package com.jalderel.ai.spec.fast.workspace

interface FastWorkspaceService {
    suspend fun loadState(threadId: String): Result<FastWorkspaceState>

    suspend fun loadAssets(threadId: String, assetType: String? = null): Result<FastWorkspaceAssets>
}

/*
 * Combines a thread's workspace state and assets under one thread id and an optional flow index.
 */
package com.jalderel.ai.spec.fast.workspace

data class FastWorkspaceSnapshot(
    val threadId: String,
    val flowIndex: String?,
    val state: FastWorkspaceState,
    val assets: FastWorkspaceAssets
)

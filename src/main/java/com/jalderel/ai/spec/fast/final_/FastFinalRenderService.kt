package com.jalderel.ai.spec.fast.final_

/**
 * Every operation suspends and returns a Result. Versioned and legacy task details have separate
 * calls.
 */
interface FastFinalRenderService {
    suspend fun createMergeRenderTask(command: FastMergeRenderCreate): Result<FastMergeRenderCreateResult>

    suspend fun loadMergeRenderTaskDetail(query: FastMergeRenderTaskDetailQuery): Result<FastMergeRenderTaskDetail?>

    suspend fun loadLatestMergeConfig(query: FastMergeConfigQuery): Result<FastMergeConfig?>

    suspend fun saveMergeConfig(command: FastMergeConfigSave): Result<Unit>

    suspend fun loadVersionedTaskDetail(query: FastVersionedTaskDetailQuery): Result<FastVersionedTaskDetail>

    suspend fun loadLegacyTaskDetail(query: FastLegacyTaskDetailQuery): Result<FastLegacyTaskDetail>

}

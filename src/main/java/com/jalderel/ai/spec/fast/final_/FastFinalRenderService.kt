package com.jalderel.ai.spec.fast.final_

import ca.m

/**
 * Every operation suspends and returns the same type m. Versioned and legacy task details have
 * separate calls.
 */
interface FastFinalRenderService {
    suspend fun createMergeRenderTask(command: FastMergeRenderCreate): m

    suspend fun loadMergeRenderTaskDetail(query: FastMergeRenderTaskDetailQuery): m

    suspend fun loadLatestMergeConfig(query: FastMergeConfigQuery): m

    suspend fun saveMergeConfig(command: FastMergeConfigSave): m

    suspend fun loadVersionedTaskDetail(query: FastVersionedTaskDetailQuery): m

    suspend fun loadLegacyTaskDetail(query: FastLegacyTaskDetailQuery): m

}

package com.jalderel.ai.cache

/** 失败态；[retryable] 表示是否可重试。 */
data class Failed(val error: PlayerError, val retryable: Boolean) : PipelineState()

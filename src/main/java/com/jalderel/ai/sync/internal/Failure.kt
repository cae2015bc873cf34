package com.jalderel.ai.sync.internal

/**
 * 로딩 실패 결과.
 */
internal data class Failure(
    val error: Throwable,
    val retryable: Boolean,
) : LoadResult()

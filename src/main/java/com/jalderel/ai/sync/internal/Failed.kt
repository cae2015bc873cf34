package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.CardResult
import app.util.AppUtils

/** 실패 상태. */
internal data class Failed(
    val error: CardResult,
    val retryable: Boolean,
) : AppUtils()

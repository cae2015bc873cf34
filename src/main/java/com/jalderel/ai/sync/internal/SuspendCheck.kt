package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.LoadScope

/**
 * 대기 없이 항상 false 를 반환하는 suspend check.
 */
internal val suspendCheck: suspend LoadScope.() -> Boolean = { false }

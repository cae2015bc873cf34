package com.jalderel.ai.mvi

// ─────────────────────────────────────────────────────────────────────────────────
// 终态结果
// ─────────────────────────────────────────────────────────────────────────────────

/**
 * 终态结果 - 包含目标状态和副作用列表
 */
data class TerminalResult<out S>(
    val state: @UnsafeVariance S,
    val sideEffects: List<SideEffect> = emptyList()
)

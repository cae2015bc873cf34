package com.jalderel.ai.mvi

/**
 * ReduceResult — reducer 输出包装, 含 newState + 可选 Command + sideEffects.
 *
 * @param state 新状态
 * @param command 可选的副作用指令
 * @param sideEffects 零个或多个一次性副作用事件
 */
public data class ReduceResult<S>(
    val state: S,
    val command: Command? = null,
    val sideEffects: List<SideEffect> = emptyList(),
)

package com.jalderel.ai.mvi

/**
 * StateMachine — 状态转换引擎抽象基类.
 *
 * 子类定义状态空间 S 和事件空间 E, 实现 transition 方法确定合法转换.
 */
public abstract class StateMachine<S : Any, E : Any> {

    /**
     * 初始状态定义.
     */
    public abstract val initialState: S

    /**
     * 给定当前状态和事件, 返回合法的目标状态.
     *
     * @param state 当前状态
     * @param event 触发事件
     * @return 目标状态, 若不合法则抛出 IllegalStateException
     */
    public abstract fun transition(state: S, event: E): S

    /**
     * 校验状态转换是否合法.
     *
     * @param state 当前状态
     * @param event 触发事件
     * @return true 若转换合法
     */
    public fun canTransition(state: S, event: E): Boolean {
        return try {
            // The target state is discarded and any side effect of transition still runs. Only
            // IllegalStateException means illegal; other exceptions propagate.
            transition(state, event)
            true
        } catch (_: IllegalStateException) {
            false
        }
    }
}

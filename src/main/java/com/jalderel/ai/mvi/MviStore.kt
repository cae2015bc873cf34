package com.jalderel.ai.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * MviStore — ViewModel 级 MVI Store 基类.
 *
 * 持有 Intent channel + [sideEffects] channel; reducer 收 Intent 输出
 * (newState, Command?, sideEffects). 子类必须实现 reduceUser 和 reduceResult.
 *
 * @param S 状态类型
 */
public abstract class MviStore<S : Any>(
    initialState: S,
) : ViewModel() {
    private val _state = MutableStateFlow(initialState)
    public val state: StateFlow<S> = _state.asStateFlow()

    private val _sideEffects = Channel<SideEffect>(Channel.BUFFERED)
    public val sideEffects: Flow<SideEffect> = _sideEffects.receiveAsFlow()

    /**
     * Buffered: once full, send suspends the reduce loop until the executor collects.
     * receiveAsFlow hands each Command to one collector only.
     */
    private val _commands = Channel<Command>(Channel.BUFFERED)
    public val commands: Flow<Command> = _commands.receiveAsFlow()

    /**
     * Unlimited capacity means trySend in send() never suspends, so any thread can post Intents
     * without a coroutine.
     */
    private val _intents = Channel<MviIntent>(Channel.UNLIMITED)

    init {
        // reduce 在同步循环中执行, 保证 Intent 顺序性.
        viewModelScope.launch(Dispatchers.Default) {
            // A single consumer reduces one Intent at a time, so each reducer sees the state left
            // by the previous Intent.
            for (intent in _intents) {
                when (intent) {
                    is UserIntent -> {
                        val result = reduceUser(_state.value, intent)
                        // 用 compareAndSet 保证 state 原子更新, 不丢更新
                        while (!_state.compareAndSet(_state.value, result.state)) {
                            // CAS 循环重试
                        }
                        // The Command is sent after the state update, so its ResultIntent is
                        // reduced against that newer state.
                        result.command?.let { cmd ->
                            _commands.send(cmd)
                        }
                        // Side effects go out after the state update, in list order.
                        result.sideEffects.forEach { effect ->
                            _sideEffects.send(effect)
                        }
                    }
                    is ResultIntent -> {
                        val result = reduceResult(_state.value, intent)
                        // 用 compareAndSet 保证 state 原子更新
                        while (!_state.compareAndSet(_state.value, result.state)) {
                            // CAS 循环重试
                        }
                        result.sideEffects.forEach { effect ->
                            _sideEffects.send(effect)
                        }
                    }
                    // sealed interface 穷尽 when, 新增 MviIntent 子类型时 compiler 强制拦截.
                    // 不使用 else 兜底 — Intent 不匹配是编程错误, 不是业务路径.
                }
            }
        }
    }

    /**
     * 用户 Intent reducer: 返回 (newState, Command?, sideEffects).
     *
     * 子类必须在此决定是否需要派发 Command.
     */
    public abstract fun reduceUser(state: S, intent: UserIntent): ReduceResult<S>

    /**
     * Result Intent reducer: 返回 newState 终态与 sideEffects.
     *
     * reducer 不能再派发 Command.
     */
    public abstract fun reduceResult(state: S, intent: ResultIntent): TerminalResult<S>

    /**
     * 发送 Intent 给 Store (无论是 UserIntent 还是 ResultIntent).
     *
     * @param intent Intent 实例
     */
    public fun send(intent: MviIntent) {
        _intents.trySend(intent)
    }
}

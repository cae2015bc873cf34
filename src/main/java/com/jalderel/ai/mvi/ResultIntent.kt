package com.jalderel.ai.mvi

/**
 * 结果 Intent — Executor 回传, 纯 Intent (newState, sideEffects), 禁止再下发 Command.
 *
 * Executor(Command) → ResultIntent → Store.reduce → (newState, [SideEffect])
 */
public interface ResultIntent : MviIntent

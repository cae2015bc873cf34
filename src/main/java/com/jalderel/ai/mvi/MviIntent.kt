package com.jalderel.ai.mvi

/**
 * 所有 MVI Intent 的根基 sealed interface.
 *
 * 分为 [UserIntent] (用户触发) 和 [ResultIntent] (Executor 回传).
 */
public interface MviIntent

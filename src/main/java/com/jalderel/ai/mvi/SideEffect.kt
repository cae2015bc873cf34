package com.jalderel.ai.mvi

/**
 * 一次性副作用事件接口; 通过 Channel 下发给 UI.
 *
 * UI 事件不写入 [MviStore.state]; 走 sideEffects Channel.
 */
public interface SideEffect

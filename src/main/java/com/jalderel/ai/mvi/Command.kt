package com.jalderel.ai.mvi

/**
 * Command — 用户意图执行的副作用.
 */
public interface Command

package com.jalderel.ai.util.media.waveform

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.sync.Mutex

/**
 * A generation lock plus a counter of the callers currently using it.
 *
 * Callers serialize on [mutex]; [users] tracks how many callers still hold
 * the lock, so it can be dropped once the last one is done.
 */
data class GenerationLock(
    val mutex: Mutex = Mutex(),
    val users: AtomicInteger = AtomicInteger(0),
)

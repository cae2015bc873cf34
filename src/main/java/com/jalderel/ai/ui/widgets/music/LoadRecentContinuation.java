/*
 * Resume object for FastMusicRepository.loadRecent; on resume it keeps the incoming value in
 * result and re-enters loadRecent with itself.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LoadRecentContinuation extends ga.c_2 {

    Object savedObject0;

    int label;

    Object result;

    final FastMusicRepository repository;

    public LoadRecentContinuation(FastMusicRepository repository, ga.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object suspendResult = repository.loadRecent(null, this);
        // The suspension marker passes through unwrapped so the caller also suspends; any other
        // result is wrapped in a new ca.m_2.
        if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendResult;
        }
        return new ca.m_2(suspendResult);
    }
}

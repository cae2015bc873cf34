/*
 * Resume object for FastMusicRepository.loadTracks; invokeSuspend saves the resumed value and
 * calls loadTracks again with itself.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LoadTracksContinuation extends ga.c_2 {

    long savedLong0;

    int label;

    Object result;

    final FastMusicRepository repository;

    public LoadTracksContinuation(FastMusicRepository repository, ga.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object suspendResult = repository.loadTracks(0L, this);
        // A suspension goes back to the caller unchanged, making it suspend as well; a finished
        // result is wrapped in a new ca.m_2.
        if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendResult;
        }
        return new ca.m_2(suspendResult);
    }
}

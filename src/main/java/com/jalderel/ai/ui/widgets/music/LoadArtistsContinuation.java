/*
 * Resume object for FastMusicRepository.loadArtists; invokeSuspend saves the resumed value in
 * result and calls loadArtists again with itself.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LoadArtistsContinuation extends ga.c_2 {

    int savedInt0;

    Object savedObject0;

    int label;

    Object result;

    final FastMusicRepository repository;

    public LoadArtistsContinuation(FastMusicRepository repository, ga.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object suspendResult = repository.loadArtists(null, 0, this);
        // Only COROUTINE_SUSPENDED passes through as is, so the caller suspends too; a finished
        // result comes back wrapped in a new ca.m_2.
        if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendResult;
        }
        return new ca.m_2(suspendResult);
    }
}

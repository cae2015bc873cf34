/*
 * Resume object for FastMusicRepository.loadGenres; invokeSuspend records the resumed value and
 * calls loadGenres again with itself.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LoadGenresContinuation extends ga.c_2 {

    int label;

    Object result;

    final FastMusicRepository repository;

    public LoadGenresContinuation(FastMusicRepository repository, ga.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object suspendResult = repository.loadGenres(this);
        // A suspension is passed straight up to the caller; any finished result is wrapped in a
        // new ca.m_2.
        if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendResult;
        }
        return new ca.m_2(suspendResult);
    }
}

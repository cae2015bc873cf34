/*
 * Resume object for FastMusicRepository.loadAlbums: it records the resumed value, marks label with
 * its sign bit and calls loadAlbums again with itself.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LoadAlbumsContinuation extends ga.c_2 {

    int savedInt0;

    int savedInt1;

    int savedInt2;

    int savedInt3;

    Object savedObject0;

    Object savedObject1;

    Object savedObject2;

    Object savedObject3;

    Object savedObject4;

    int label;

    Object result;

    final FastMusicRepository repository;

    public LoadAlbumsContinuation(FastMusicRepository repository, ga.c_2 continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object suspendResult = repository.loadAlbums(null, this);
        // A suspension marker is returned unwrapped so the caller suspends as well; any other
        // result is wrapped in a new ca.m_2 before it is returned.
        if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendResult;
        }
        return new ca.m_2(suspendResult);
    }
}

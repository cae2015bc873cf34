/*
 * Resume object for MusicStaging.loadSearchResults; on resume it stores the incoming value and
 * calls loadSearchResults again with itself.
 */
package com.jalderel.ai.ui.widgets.music;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SearchResultsContinuation extends ga.c_2 {

    Object savedObject0;

    Object savedObject1;

    Object savedObject2;

    int label;

    Object result;

    final MusicStaging staging;

    public SearchResultsContinuation(MusicStaging staging, ga.c_2 continuation) {
        super(continuation);
        this.staging = staging;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object suspendResult = staging.loadSearchResults(null, null, null, this);
        // The suspension marker is passed up unchanged so the caller suspends too; a completed
        // result is wrapped in a new ca.m_2.
        if (suspendResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return suspendResult;
        }
        return new ca.m_2(suspendResult);
    }
}

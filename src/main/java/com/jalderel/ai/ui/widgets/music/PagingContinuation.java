/*
 * Resume object for MusicPickerFragment.loadPage; invokeSuspend stores the resumed value and
 * re-enters loadPage with itself.
 */
package com.jalderel.ai.ui.widgets.music;

public final class PagingContinuation extends ga.c_2 {

    int savedInt0;

    int savedInt1;

    long savedLong0;

    Object savedObject0;

    int label;

    Object result;

    final MusicPickerFragment fragment;

    public PagingContinuation(MusicPickerFragment fragment, ga.c_2 continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit keeps the lower bits of label intact.
        this.label |= Integer.MIN_VALUE;
        return MusicPickerFragment.loadPage(this.fragment, 0L, this);
    }
}

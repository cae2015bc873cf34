/*
 * Resume object for MusicPickerFragment.refresh; it stores the resumed value, sets the sign bit of
 * label without touching its lower bits and calls refresh again with itself.
 */
package com.jalderel.ai.ui.widgets.music;

public final class RefreshContinuation extends ga.c_2 {

    int label;

    Object result;

    final MusicPickerFragment fragment;

    public RefreshContinuation(MusicPickerFragment fragment, ga.c_2 continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MusicPickerFragment.refresh(this.fragment, this);
    }
}

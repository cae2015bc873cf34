/*
 * Resume object for MusicPickerFragment.search; invokeSuspend records the resumed value in result
 * and re-enters search with itself.
 */
package com.jalderel.ai.ui.widgets.music;

public final class SearchContinuation extends ga.c_2 {

    Object savedObject0;

    int label;

    Object result;

    final MusicPickerFragment fragment;

    public SearchContinuation(MusicPickerFragment fragment, ga.c_2 continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE changes only the sign bit of label.
        this.label |= Integer.MIN_VALUE;
        return MusicPickerFragment.search(this.fragment, null, this);
    }
}

/*
 * Resume object for MusicPickerFragment.applyFilter; on resume it stores the incoming value in
 * result and re-enters applyFilter with itself.
 */
package com.jalderel.ai.ui.widgets.music;

public final class FilterContinuation extends ga.c_2 {

    Object savedObject0;

    Object savedObject1;

    int label;

    Object result;

    final MusicPickerFragment fragment;

    public FilterContinuation(MusicPickerFragment fragment, ga.c_2 continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, keeping the lower bits of label.
        this.label |= Integer.MIN_VALUE;
        return MusicPickerFragment.applyFilter(this.fragment, null, null, this);
    }
}

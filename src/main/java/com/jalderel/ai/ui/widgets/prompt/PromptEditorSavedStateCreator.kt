package com.jalderel.ai.ui.widgets.prompt

import android.os.Parcel
import android.os.Parcelable

/** Restores [PromptEditorView.SavedState] (mode, saved text, draft) from its parcel. */
class PromptEditorSavedStateCreator : Parcelable.Creator<PromptEditorView.SavedState> {
    override fun createFromParcel(source: Parcel): PromptEditorView.SavedState = PromptEditorView.SavedState(source)

    override fun newArray(size: Int): Array<PromptEditorView.SavedState?> = arrayOfNulls(size)
}

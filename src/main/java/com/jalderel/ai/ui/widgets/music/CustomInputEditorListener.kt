/*
 * Applies a custom duration when the user confirms the custom input from the keyboard, then clears
 * focus and closes the popup. The selection flags, state and input reference are only passed on to
 * MusicPickerFragment.applyCustomDuration.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import kotlin.jvm.internal.Ref

class CustomInputEditorListener(
    private val input: EditText,
    private val popup: PopupWindow,
    private val presetSelected: Ref.BooleanRef,
    private val customSelected: Ref.BooleanRef,
    private val durationSelected: Ref.BooleanRef,
    private val state: MusicPickerState,
    private val customInput: Ref.ObjectRef<out View>,
    private val fragment: MusicPickerFragment,
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val isEnterDown = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        // Either the IME Done action or an Enter key-down counts as confirming. Enter key-up and
        // any other action return false, which leaves the event unconsumed.
        if (actionId != EditorInfo.IME_ACTION_DONE && !isEnterDown) return false
        MusicPickerFragment.applyCustomDuration(
            presetSelected,
            customSelected,
            durationSelected,
            state,
            customInput,
            fragment,
        )
        input.clearFocus()
        popup.dismiss()
        return true
    }
}

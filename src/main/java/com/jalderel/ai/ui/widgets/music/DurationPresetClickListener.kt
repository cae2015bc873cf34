/*
 * Handles taps on duration options in a popup. A preset, or any option whose duration is not -1,
 * marks a preset as chosen, closes the popup and sends SetDurationPreset to the fragment's store.
 * An option with duration -1 keeps the popup open and moves focus into the custom input so the
 * user can type a value.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

class DurationPresetClickListener(
    private val isPreset: Boolean,
    private val presetSelected: Ref.BooleanRef,
    private val popup: PopupWindow,
    private val fragment: MusicPickerFragment,
    private val duration: Int,
    private val customInput: Ref.ObjectRef<out View>,
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (isPreset) {
            presetSelected.element = true
            popup.dismiss()
            fragment.store.send(MusicPickerUserIntent.SetDurationPreset(duration))
            return
        }
        if (duration == -1) {
            customInput.element.requestFocus()
            (customInput.element as EditText).setSelection((customInput.element as EditText).text?.length ?: 0)
            customInput.element.post {
                // Bring up the soft keyboard for the focused custom input
                val inputMethodManager = fragment.requireContext().getSystemService(InputMethodManager::class.java)
                inputMethodManager?.showSoftInput(customInput.element, InputMethodManager.SHOW_IMPLICIT)
            }
        } else {
            presetSelected.element = true
            popup.dismiss()
            fragment.store.send(MusicPickerUserIntent.SetDurationPreset(duration))
        }
    }
}

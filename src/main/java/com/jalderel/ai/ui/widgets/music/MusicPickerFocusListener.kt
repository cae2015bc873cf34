/*
 * Tracks focus on an input field through shared Ref cells. Gaining focus sets the third flag.
 * Losing focus hands all three flags, the state, the result holder and the fragment to
 * MusicPickerFragment.onInputFocusLost. Because the refs are mutable cells, any writes made there
 * are seen by every other holder of the same refs.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import android.view.View.OnFocusChangeListener
import kotlin.jvm.internal.Ref

/** 输入框焦点监听：获得焦点时置位 [thirdFocusFlag]，失去焦点时交给 [MusicPickerFragment] 处理。 */
internal class MusicPickerFocusListener(
    private val thirdFocusFlag: Ref.BooleanRef,
    private val secondFocusFlag: Ref.BooleanRef,
    private val firstFocusFlag: Ref.BooleanRef,
    private val uiState: MusicPickerState,
    private val resultHolder: Ref.ObjectRef<out View>,
    private val host: MusicPickerFragment,
) : OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            thirdFocusFlag.element = true
        } else {
            MusicPickerFragment.onInputFocusLost(
                secondFocusFlag,
                firstFocusFlag,
                thirdFocusFlag,
                uiState,
                resultHolder,
                host,
            )
        }
    }
}

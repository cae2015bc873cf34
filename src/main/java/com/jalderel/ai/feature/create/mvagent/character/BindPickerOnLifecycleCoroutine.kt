/*
 * Keeps the picker's chips, continue button and list in step with view-model state, only while the
 * sheet's view lifecycle is at least STARTED.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun CharacterPickerBottomSheet.bindPickerOnLifecycle(
    chipA: CharacterSlotView,
    chipB: CharacterSlotView,
    btnContinue: TextView,
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        bindPickerState(chipA, chipB, btnContinue)
    }
}

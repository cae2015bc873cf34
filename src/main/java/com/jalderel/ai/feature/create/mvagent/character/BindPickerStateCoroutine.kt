/*
 * Collects the view model's state flow and hands each emitted state to a collector that redraws
 * the chips, button and list.
 */
package com.jalderel.ai.feature.create.mvagent.character

import android.widget.TextView

suspend fun CharacterPickerBottomSheet.bindPickerState(
    chipA: CharacterSlotView,
    chipB: CharacterSlotView,
    btnContinue: TextView,
) {
    viewModel.state.collect(CharacterPickerStateCollector(chipA, chipB, btnContinue, this))
}

/*
 * Returns the sheet itself as the fragment that owns the picker's view-model store.
 */
package com.jalderel.ai.feature.create.mvagent.character

class SheetOwnerProducer(
    private val sheet: CharacterPickerBottomSheet,
) : () -> androidx.fragment.app.Fragment {
    override fun invoke(): androidx.fragment.app.Fragment = sheet
}

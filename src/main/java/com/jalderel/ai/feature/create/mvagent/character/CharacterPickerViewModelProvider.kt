/*
 * Resolves the picker view model through Koin, storing it in the view-model store of the fragment
 * the owner producer returns and using the sheet's Koin scope and default creation extras.
 */
package com.jalderel.ai.feature.create.mvagent.character

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

class CharacterPickerViewModelProvider(
    private val sheet: CharacterPickerBottomSheet,
    private val ownerProducer: SheetOwnerProducer,
) : () -> CharacterPickerViewModel {
    /**
     * resolveViewModel is marked as internal Koin API, hence the opt-in.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): CharacterPickerViewModel =
        resolveViewModel(
            vmClass = CharacterPickerViewModel::class,
            viewModelStore = ownerProducer().viewModelStore,
            extras = sheet.defaultViewModelCreationExtras,
            parameters = null,
            scope = sheet.getKoinScope(),
            qualifier = null,
        )
}

package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * [ViewModelProvider.Factory] that builds a new [FastCreativePickerViewModel]
 * for the given [presentation].
 */
class FastCreativePickerViewModelFactory(
    private val presentation: FastCreativePresentation,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The require throws IllegalArgumentException for any class that a
        // FastCreativePickerViewModel cannot be assigned to, so the unchecked cast on the next
        // line only runs for compatible types.
        require(modelClass.isAssignableFrom(FastCreativePickerViewModel::class.java))
        return FastCreativePickerViewModel(presentation) as T
    }
}

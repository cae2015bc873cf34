package com.jalderel.ai.feature.create.fast.creative

/**
 * An option was selected.
 */
data class OptionSelected(val optionId: String) : PickerEvent

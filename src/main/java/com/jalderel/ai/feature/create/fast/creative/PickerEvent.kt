package com.jalderel.ai.feature.create.fast.creative

/** Events reduced by [FastCreativePickerViewModel.dispatch]. */
sealed interface PickerEvent : CreativeMarker

/** Replaces the option list; [preferredOptionId] is selected when it exists and is enabled. */
data class CardSelectionEvent(val preferredOptionId: String?, val options: List<FastCreativeOption>) : PickerEvent

/** Opens (or with null closes) the preview of an option. */
data class OptionPreviewRequested(val optionId: String?) : PickerEvent

/** Opens (or with null closes) the details of an option. */
data class OptionDetailsRequested(val optionId: String?) : PickerEvent

/** Back to the initial loading state. */
data object Reset : PickerEvent

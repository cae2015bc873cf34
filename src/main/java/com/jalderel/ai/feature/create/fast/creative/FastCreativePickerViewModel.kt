/*
 * Keeps the picker state in a StateFlow and changes it only through dispatch, which applies a
 * reducer inside update. The state starts as loading with no options, and it keeps the
 * presentation it was built with. A new option list recomputes the status, the selection and the
 * page. Preview and details requests set the pressed or focused id only when that id names an
 * enabled option. A selection is ignored unless it names an enabled option, and Reset returns to
 * the loading state.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class FastCreativePickerViewModel(presentation: FastCreativePresentation) : ViewModel() {
    private val _state = MutableStateFlow(
        PickerState(presentation, CreativeStatus.LOADING, emptyList(), null, 0, null, null, null),
    )
    val state: StateFlow<PickerState> = _state.asStateFlow()

    fun dispatch(event: PickerEvent) {
        // update may run the lambda again if another dispatch changes the state at the same time,
        // so reduce must stay free of side effects.
        _state.update { current -> reduce(current, event) }
    }

    private fun reduce(state: PickerState, event: PickerEvent): PickerState = when (event) {
        is CardSelectionEvent -> {
            val options = event.options
            // A requested option is kept only when it exists and is enabled.
            val requestedId = event.preferredOptionId?.takeIf { id -> options.any { it.id == id && it.enabled } }
            val firstEnabledId = options.firstOrNull { it.enabled }?.id
            // Only the carousel falls back to the first enabled option.
            val selectedId = requestedId
                ?: if (state.presentation == FastCreativePresentation.CARD_CAROUSEL) firstEnabledId else null
            // An empty list gives EMPTY and a non-empty list gives READY, and either way any error
            // message is cleared.
            val status = if (options.isEmpty()) CreativeStatus.EMPTY else CreativeStatus.READY
            // With options a, b and c, selecting b gives page 1; with no selection, indexOfFirst
            // returns -1, which is raised to 0.
            val page = options.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
            state.copy(
                status = status,
                options = options,
                selectedOptionId = selectedId,
                carouselPage = page,
                pressedOptionId = null,
                focusedOptionId = null,
                errorMessage = null,
            )
        }

        is OptionPreviewRequested -> state.copy(
            pressedOptionId = event.optionId?.takeIf { id -> state.options.any { it.id == id && it.enabled } },
        )

        is OptionDetailsRequested -> state.copy(
            focusedOptionId = event.optionId?.takeIf { id -> state.options.any { it.id == id && it.enabled } },
        )

        is OptionSelected -> if (state.options.any { it.id == event.optionId && it.enabled }) {
            // Keep the current page when the option is not in the list.
            val index = state.options.indexOfFirst { it.id == event.optionId }.takeIf { it >= 0 }
            state.copy(
                selectedOptionId = event.optionId,
                carouselPage = index ?: state.carouselPage,
                pressedOptionId = null,
            )
        } else {
            // The state object is returned unchanged, and because a StateFlow skips equal values,
            // collectors see nothing new.
            state
        }

        // Only the presentation survives a reset, because copy keeps it while every other field
        // goes back to its initial value.
        Reset -> state.copy(
            status = CreativeStatus.LOADING,
            options = emptyList(),
            selectedOptionId = null,
            carouselPage = 0,
            pressedOptionId = null,
            focusedOptionId = null,
            errorMessage = null,
        )
    }
}

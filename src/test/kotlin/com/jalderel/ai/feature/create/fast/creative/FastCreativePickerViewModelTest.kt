/*
 * Dispatches events to FastCreativePickerViewModel and reads its state. CardSelectionEvent loads
 * options with a wanted id, OptionPreviewRequested marks a pressed option, OptionSelected chooses
 * one, and Reset returns to LOADING. The presentation passed to the constructor decides whether an
 * unusable wanted id falls back to an enabled option.
 */
package com.jalderel.ai.feature.create.fast.creative

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FastCreativePickerViewModelTest {

    /**
     * Option a is disabled; b and c are enabled.
     */
    private val options = listOf(
        FastCreativeOption("a", "A", null, enabled = false),
        FastCreativeOption("b", "B", null, enabled = true),
        FastCreativeOption("c", "C", null, enabled = true),
    )

    @Test
    fun carouselFallsBackToFirstEnabledOptionAndListSheetDoesNot() {
        val carousel = FastCreativePickerViewModel(FastCreativePresentation.CARD_CAROUSEL)
        // The wanted id, a, is disabled, so the carousel picks b, the first enabled option; page 1
        // is b's position in the list.
        carousel.dispatch(CardSelectionEvent("a", options))
        assertEquals(CreativeStatus.READY, carousel.state.value.status)
        assertEquals("b", carousel.state.value.selectedOptionId)
        assertEquals(1, carousel.state.value.carouselPage)

        val list = FastCreativePickerViewModel(FastCreativePresentation.LIST_SHEET)
        // The list sheet has no fallback: an unknown id leaves nothing selected, and an empty
        // option list gives EMPTY.
        list.dispatch(CardSelectionEvent("missing", options))
        assertNull(list.state.value.selectedOptionId)
        list.dispatch(CardSelectionEvent(null, emptyList()))
        assertEquals(CreativeStatus.EMPTY, list.state.value.status)
    }

    @Test
    fun selectingADisabledOptionKeepsStateAndSelectingClosesPreview() {
        val vm = FastCreativePickerViewModel(FastCreativePresentation.LIST_SHEET)
        vm.dispatch(CardSelectionEvent("c", options))
        vm.dispatch(OptionPreviewRequested("b"))
        assertEquals("b", vm.state.value.pressedOptionId)
        val before = vm.state.value
        // Selecting the disabled option a leaves the state equal by value to the one before.
        vm.dispatch(OptionSelected("a"))
        assertEquals(before, vm.state.value)
        vm.dispatch(OptionSelected("b"))
        assertEquals("b", vm.state.value.selectedOptionId)
        // Choosing b also clears the pressed preview.
        assertNull(vm.state.value.pressedOptionId)
        vm.dispatch(Reset)
        assertEquals(CreativeStatus.LOADING, vm.state.value.status)
    }
}

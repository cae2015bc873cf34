/*
 * Holds one immutable snapshot of the fast creative picker, with its options, selection, carousel
 * page and error.
 */
package com.jalderel.ai.feature.create.fast.creative

data class FastCreativePickerState(
    val presentation: FastCreativePresentation,
    val status: CreativeStatus,
    val options: List<FastCreativeOption>,
    val selectedOptionId: String?,
    val carouselPage: Int,
    val pressedOptionId: String?,
    val focusedOptionId: String?,
    val errorMessage: String?,
)
/**
 * Shorter alias; both names refer to the same type.
 */
typealias PickerState = FastCreativePickerState

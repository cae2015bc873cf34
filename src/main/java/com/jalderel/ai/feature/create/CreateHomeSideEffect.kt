/*
 * One-off effect carrying the selected card's createType for navigation.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.mvi.SideEffect

sealed class CreateHomeSideEffect : SideEffect {
    data class NavigateToCreate(val createType: String) : CreateHomeSideEffect()
}

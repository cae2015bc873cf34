package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.SideEffect

/** Navigation out of the V2M parameters screen. */
sealed class V2mParamsEffect : SideEffect {
    data object NavigateToChooseVideo : V2mParamsEffect()
    data object NavigateToFinal : V2mParamsEffect()
}

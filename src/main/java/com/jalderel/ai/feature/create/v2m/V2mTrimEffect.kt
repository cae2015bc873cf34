package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.SideEffect

/** Both effects close the trim screen. */
sealed class V2mTrimEffect : SideEffect {
    data object Dismiss : V2mTrimEffect()
    data object ConfirmAndReturn : V2mTrimEffect()
}

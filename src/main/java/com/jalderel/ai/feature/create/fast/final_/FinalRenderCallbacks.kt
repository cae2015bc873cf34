package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey

/** What the final preview asks of the workspace that hosts it: render again, edit, download or share the final video. */
interface FinalRenderCallbacks {
    fun rerenderFast(scope: FastRenderScopeKey?)

    fun editFastFinal()

    fun downloadFastFinal()

    fun shareFastFinal()
}

/** The host under the name the preview fragment uses. */
typealias FastFinalHost = FinalRenderCallbacks

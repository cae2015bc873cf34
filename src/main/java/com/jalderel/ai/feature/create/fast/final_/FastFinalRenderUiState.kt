/*
 * Holds the render-side UI state, with defaults that describe an idle screen with no render;
 * readyUrl derives from these fields the URL that can be played.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.final_.FastRenderIdentity
import com.jalderel.ai.spec.fast.final_.FastRenderTaskStatus
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch

internal data class FastFinalRenderUiState(
    val renderState: FastFinalRenderState = FastFinalRenderState.Idle,
    val current: FastRenderedMp4? = null,
    val preview: FastRenderedMp4? = null,
    val dirty: Boolean = false,
    val configIdentity: FastRenderIdentity? = null,
    val generation: Long = 0L,
    val renderAttemptActive: Boolean = false,
    val errorCode: String? = null,
    val errorMessage: String? = null,
) {
    /**
     * Returns null unless current exists, dirty is false, its status is READY and
     * serverConfigMatch is MATCH; a null or blank url also gives null, so a clean READY render
     * whose server config mismatches still yields null.
     */
    val readyUrl: String?
        get() {
            val rendered = current ?: return null
            if (dirty || rendered.status != FastRenderTaskStatus.READY) return null
            if (rendered.serverConfigMatch != FastServerConfigMatch.MATCH) return null
            return rendered.url?.takeIf { it.isNotBlank() }
        }
}

/*
 * Loads the rendered MP4s for a request's render scope, or returns an empty list.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalService
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4

class FastFinalLoadRendersAction(
    private val request: FastFinalPreviewRequest,
    private val finalService: FastFinalService
) {
    suspend fun load(): List<FastRenderedMp4> {
        // A null renderScope skips the service call. A failed Result is also turned into an empty
        // list, so callers cannot tell a failure from having no renders.
        return request.renderScope?.let { scope ->
            finalService.loadRenders(scope).getOrNull().orEmpty()
        }.orEmpty()
    }
}

/*
 * Fetches the raw manifest for one request's thread and flow index from the final service and
 * returns the service's Result as it is.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastFinalService

class FastFinalLoadManifestAction(
    private val request: FastFinalPreviewRequest,
    private val finalService: FastFinalService
) {
    suspend fun load(): Result<FastFinalRawManifest> {
        return finalService.loadManifest(request.threadId, request.flowIndex)
    }
}

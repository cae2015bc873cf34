/*
 * Describes one Fast merge render request and rejects it at construction unless it names a
 * non-blank thread that is also its reference.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastRenderIdentity
import com.jalderel.ai.spec.fast.final_.FastRenderIdentityCalculator
import com.jalderel.ai.spec.fast.final_.FastRenderStyleConfig

internal data class FastFinalRenderRequest(
    val threadId: String,
    val referenceId: String,
    val flowIndex: String?,
    val config: FastRenderStyleConfig,
    val watermark: Boolean?,
) {
    init {
        require(threadId.isNotBlank()) { "threadId must not be blank" }
        require(referenceId == threadId) { "referenceId must equal threadId for Fast merge render requests" }
    }

    /**
     * The identity depends only on config.value, so the thread, flow index and watermark never
     * change it.
     */
    fun identity(): FastRenderIdentity = FastRenderIdentityCalculator.identityOf(config.value)
}

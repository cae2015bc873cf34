/*
 * Declares storage for watermark flags, which are keyed by thread id and optional flow index for
 * creations, and by scope and record id for renders.
 */
package com.jalderel.ai.spec.fast.final_

import java.security.NoSuchAlgorithmException

interface FastRenderProvenanceStore {
    /**
     * The creation methods declare NoSuchAlgorithmException, so Java callers must handle it, while
     * the render methods declare no checked exceptions.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun creationWatermark(threadId: String, flowIndex: String?): Boolean?

    @Throws(NoSuchAlgorithmException::class)
    fun rememberCreationWatermark(threadId: String, flowIndex: String?, watermark: Boolean)

    fun rememberRenderWatermark(scope: FastRenderScopeKey, recordId: Long, watermark: Boolean)

    fun renderWatermark(scope: FastRenderScopeKey, recordId: Long): Boolean?
}

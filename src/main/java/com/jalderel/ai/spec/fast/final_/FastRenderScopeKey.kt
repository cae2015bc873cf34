/*
 * Validates a thread, an optional flow index and an identity, then hashes them with
 * FastRenderIdentityCalculator.sha256 into stableKey; watermark is carried along but never enters
 * that key.
 */
package com.jalderel.ai.spec.fast.final_

data class FastRenderScopeKey(
    val threadId: String,
    val flowIndex: String?,
    val identity: FastRenderIdentity,
    val watermark: Boolean? = null,
) {
    init {
        require(threadId.isNotBlank()) { "threadId must not be blank" }
        // An empty flowIndex is rejected, while null is allowed and is replaced by LEGACY_FLOW in
        // stableKey.
        require(flowIndex == null || flowIndex.isNotEmpty()) {
            "flowIndex must be null or non-empty"
        }
    }

    // Length-prefixed parts keep different splits of the same text from hashing alike.
    fun stableKey(): String {
        val flow = flowIndex ?: LEGACY_FLOW
        return FastRenderIdentityCalculator.sha256("${threadId.length}:$threadId|${flow.length}:$flow|${identity.value}")
    }

    private companion object {
        @Deprecated("")
        const val LEGACY_FLOW: String = "<legacy>"
    }
}

/*
 * Holds one final asset version, deriving a key from flowIndex or assetId and a phase from the
 * post-production status.
 */
package com.jalderel.ai.spec.fast.final_

/**
 * Immutable identity and status for one Fast final asset version.
 */
data class FastFinalAssetVersion(
    val assetId: String,
    val flowIndex: String?,
    val version: Int?,
    val isLatest: Boolean,
    val createdAt: String?,
    val postProductionStatus: String?,
    val videoUrl: String?,
    val thumbnailUrl: String?,
    val durationSeconds: Double?,
) {
    init {
        require(assetId.isNotBlank()) { "assetId must not be blank" }
    }

    /**
     * A flowIndex of "3" gives "flow:3", while a null flowIndex with assetId "a1" gives
     * "legacy:a1".
     */
    val key: String
        get() = flowIndex?.let { "flow:$it" } ?: "legacy:$assetId"

    val phase: FastFinalAssetPhase
        get() = when {
            // Ready is checked first and matched case-sensitively, failed is matched lowercased,
            // and a null or unknown status falls through to RENDERING.
            isReadyStatus(postProductionStatus) -> FastFinalAssetPhase.READY
            postProductionStatus?.lowercase() in FAILED_STATUSES -> FastFinalAssetPhase.FAILED
            else -> FastFinalAssetPhase.RENDERING
        }

    companion object {
        private val FAILED_STATUSES = setOf("failed", "error", "101", "-1")

        fun isReadyStatus(status: String?): Boolean = status == "102" || status == "2"
    }
}

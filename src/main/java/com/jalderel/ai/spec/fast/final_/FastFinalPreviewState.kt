/*
 * The preview is exactly one of five states: empty, raw loading (resolved of total), raw manifest
 * ready, a rendered MP4 with a dirty flag, or failed with the failed asset identities.
 */
package com.jalderel.ai.spec.fast.final_

sealed interface FastFinalPreviewState {
    data object Empty : FastFinalPreviewState

    data class RawLoading(val resolved: Int, val total: Int) : FastFinalPreviewState

    data class RawReady(val manifest: FastFinalRawManifest) : FastFinalPreviewState

    data class Mp4Ready(
        val rendered: FastRenderedMp4,
        val dirty: Boolean,
    ) : FastFinalPreviewState

    data class Failed(val failedAssetIdentities: List<String>) : FastFinalPreviewState
}
